// Stand-in for the Meizu push SDK: the alias the device is subscribed under.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
    private final String alias;

    public SubAliasStatus(String code, String alias) {
        super(code);
        this.alias = alias;
    }

    public String getAlias() { return alias; }
}
