// Stand-in for the Kingdee Cosmic platform: an app's design metadata (id, number, cloud, main form, menus).
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {
    private String id;
    private String number;
    private LocaleString name;
    private String cloudId;
    private String mainFormNumber;
    private List<AppMenuElement> appMenus = new ArrayList<>();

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

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getMainFormNumber() {
        return mainFormNumber;
    }

    public void setMainFormNumber(String mainFormNumber) {
        this.mainFormNumber = mainFormNumber;
    }

    public AppElement getAppElement() {
        return new AppElement(mainFormNumber);
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public void setAppMenus(List<AppMenuElement> appMenus) {
        this.appMenus = appMenus;
    }
}
