// Stand-in for the management framework's management API exception.
package com.bradetec.ma.mgmtapi.config;

public class MgmtException extends Exception {
  public MgmtException(String message) {
    super(message);
  }

  public MgmtException(String message, Throwable cause) {
    super(message, cause);
  }
}
