// Stand-in for the management framework's config bean of that name; the install tool calls none of its members.
package com.bradetec.mq.mgmtapi.config;

public interface ICertificatesStoreBean {
}
