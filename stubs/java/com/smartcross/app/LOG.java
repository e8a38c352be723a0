// Stand-in for an outside library's log switch (no registry serves it).
package com.smartcross.app;

public class LOG {
    private static boolean sLogSwitch;

    public static class Builder {
        public Builder setLogSwitch(boolean logSwitch) {
            sLogSwitch = logSwitch;
            return this;
        }
    }
}
