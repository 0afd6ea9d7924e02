// Stand-in for the Kingdee Cosmic platform: id, number and name of a print template.
package kd.bos.print.service.webapi;

public class PrintTplInfo {

    private String id;
    private String number;
    private String name;

    public PrintTplInfo() {
    }

    public PrintTplInfo(String id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
