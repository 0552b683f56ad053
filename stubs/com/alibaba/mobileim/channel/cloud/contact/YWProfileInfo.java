// Stand-in for the IM SDK's YWProfileInfo (com.alibaba.mobileim.channel.cloud.contact): a user's profile.
package com.alibaba.mobileim.channel.cloud.contact;

public class YWProfileInfo {
    public String userId;
    public String icon;
}
