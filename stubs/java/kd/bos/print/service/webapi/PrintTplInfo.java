// Stand-in for the Kingdee Cosmic platform: id, number and name of a print template.
package kd.bos.print.service.webapi;

public class PrintTplInfo {

    private String id;
    private String number;
    private String name;

    public PrintTplInfo(String id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
