// Stand-in for the management framework's broker config bean.
package com.bradetec.mq.mgmtapi.config;

import com.bradetec.mf.mgmtapi.config.IAuthenticationDomainBean;

public interface IBrokerBean {
  IProductInformationType getProductInformation();

  IBrokerSecurityParametersType getBrokerSecurityParameters();

  IBrokerReferencesType getConfigElementReferences();

  IAcceptorsBean getAcceptorsBean();

  String getBrokerName();

  interface IProductInformationType {
    void setControlNumber(String controlNumber);
  }

  interface IBrokerSecurityParametersType {
    void setEnableSecurity(boolean enableSecurity);
  }

  interface IBrokerReferencesType {
    void setAuthenticationDomainConfigElementRef(IAuthenticationDomainBean authenticationDomain);

    void setAuthorizationPolicyConfigElementRef(IAuthorizationPolicyBean authorizationPolicy);
  }
}
