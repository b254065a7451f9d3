// Stand-in for the management framework's acceptors config bean.
package com.bradetec.mq.mgmtapi.config;

import java.util.List;

public interface IAcceptorsBean {
  IAcceptorMapType getAcceptors();

  interface IAcceptorMapType {
    List<String> getKeyNames();

    Object getItem(String name);
  }
}
