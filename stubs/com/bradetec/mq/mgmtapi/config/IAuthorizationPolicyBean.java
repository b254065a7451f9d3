// Stand-in for the management framework's authorization policy config bean.
package com.bradetec.mq.mgmtapi.config;

import com.bradetec.mf.mgmtapi.config.IAuthenticationDomainBean;

public interface IAuthorizationPolicyBean {
  void setDefaultDomain(IAuthenticationDomainBean defaultDomain);
}
