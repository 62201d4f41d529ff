/* Stand-in for me.dm7.barcodescanner.zbar.Result (ZBar camera scanner, a device here): one decoded code. */
package me.dm7.barcodescanner.zbar;

public class Result {

    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
