// Stand-in for the Kingdee Cosmic platform: a deployable print-template language file.
package kd.bos.mservice.print.param;

public class PrintDeployFile {

    private String fileName;
    private String content;

    public PrintDeployFile(String fileName, String content) {
        this.fileName = fileName;
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }
}
