package com.apptimize;

import java.security.cert.X509Certificate;

/**
 * Detail of a debug-certificate report: the certificate's subject and issuer.
 */
class CertificateReport {
    final X509Certificate certificate;

    CertificateReport(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName() + " / "
                + certificate.getIssuerX500Principal().getName();
    }
}
