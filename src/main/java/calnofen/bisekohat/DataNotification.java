package calnofen.bisekohat;

public class DataNotification {

    String name;
    String link;
    String detail;
    String path;
    String dated;

    public DataNotification(String name, String link, String detail, String path, String dated) {
        this.name = name;
        this.link = link;
        this.detail = detail;
        this.path = path;
        this.dated = dated;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getDetail() {
        return detail;
    }

    public String getPath() {
        return path;
    }

    public String getDated() {
        return dated;
    }
}
