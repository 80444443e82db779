/*
 * Pairs a file name with a success flag; ZipArchiver creates each one as false and sets it to true
 * once that entry is written.
 */
package app.browse;

import java.io.Serializable;

public class FileStatus implements Serializable {

    private String name;
    private boolean success;

    public FileStatus(String name, boolean success) {
        this.name = name;
        this.success = success;
    }

    public String getName() {
        return name;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
