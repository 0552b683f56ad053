// Stand-in for the IM SDK's Contact (com.alibaba.mobileim.lib.model.contact): a stored contact.
package com.alibaba.mobileim.lib.model.contact;

public class Contact {
}
