/*
 * Builds a record of zero-padded codes and stores the label, memo and version as given.
 */
package app.bean;

public class PaddedCode {

    public String label = "";
    public String shortCode = "";
    public String fullCode = "";
    public String suffix = "";
    public String memo = "";
    public String version = "0";

    public PaddedCode(String shortCode, String shopCode, String suffix, String label,
                      String memo, String version) {
        // 左补0：短码补至4位，后缀截取并补至6位，完整码由短码补至7位
        while (shortCode.length() < 4) {
            shortCode = "0" + shortCode;
        }
        // After this step and the loop below, the suffix is always exactly six characters:
        // "12345678" becomes "123456" and "7" becomes "000007".
        if (suffix.length() > 6) {
            suffix = suffix.substring(0, 6);
        }
        while (suffix.length() < 6) {
            suffix = "0" + suffix;
        }
        String padded = shortCode;
        while (padded.length() < 7) {
            padded = "0" + padded;
        }
        this.fullCode = padded;
        this.label = label;
        this.shortCode = shortCode;
        this.suffix = suffix;
        this.memo = memo;
        this.version = version;
    }


}
