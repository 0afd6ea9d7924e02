/*
 * File produced by a build: the inherited ExecuteFileEntity fields plus the file name, its whole
 * content as one string, and its path inside the resource package, for example /MetaData.
 */
package kd.bos.inte.service.tc.frm.dto.build.response;

import java.io.Serializable;

import kd.bos.inte.service.tc.frm.dto.ExecuteFileEntity;

public class BuildFileEntity extends ExecuteFileEntity implements Serializable {

    /**
     * 构建出的文件名
     */
    private String name;

    /**
     * 文件内容
     */
    private String content;

    /**
     * 资源包中的路径 范例：/MetaData
     */
    private String packagePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // Holds the entire file body in memory as one string, so the size of this object grows
        // with the size of the file.
        this.content = content;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        // Stored exactly as given; nothing here joins this path to the name field or checks it.
        this.packagePath = packagePath;
    }
}
