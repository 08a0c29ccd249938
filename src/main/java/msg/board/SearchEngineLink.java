package msg.board;

/**
 * One row of PostAdapter: a site's name and two lines about it.
 */
public class SearchEngineLink {

    private String urlName;
    private String info1;
    private String info2;

    public SearchEngineLink(String urlName, String info1, String info2) {
        this.urlName = urlName;
        this.info1 = info1;
        this.info2 = info2;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }
}
