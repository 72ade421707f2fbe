// Stand-in for DirectoryChooser's DirectoryChooserConfig: the name proposed for a new folder and
// whether the user may change it.
package net.rdrei.android.dirchooser;

import java.io.Serializable;

/**
 * Unlike the library's builder, this one offers no allowReadOnlyDirectory or initialDirectory
 * setting, so only the proposed folder name and its edit flag can be configured.
 */
public class DirectoryChooserConfig implements Serializable {
    final String newDirectoryName;
    final boolean allowNewDirectoryNameModification;

    private DirectoryChooserConfig(Builder builder) {
        newDirectoryName = builder.newDirectoryName;
        allowNewDirectoryNameModification = builder.allowNewDirectoryNameModification;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String newDirectoryName = "";
        private boolean allowNewDirectoryNameModification;

        public Builder newDirectoryName(String name) {
            newDirectoryName = name;
            return this;
        }

        public Builder allowNewDirectoryNameModification(boolean allow) {
            allowNewDirectoryNameModification = allow;
            return this;
        }

        public DirectoryChooserConfig build() {
            return new DirectoryChooserConfig(this);
        }
    }
}
