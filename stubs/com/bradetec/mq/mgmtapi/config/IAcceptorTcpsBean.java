// Stand-in for the management framework's TCPS acceptor config bean.
package com.bradetec.mq.mgmtapi.config;

public interface IAcceptorTcpsBean {
  void setAcceptorUrl(String acceptorUrl);
}
