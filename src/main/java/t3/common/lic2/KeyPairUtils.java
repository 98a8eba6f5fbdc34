package t3.common.lic2;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

/**
 * Writes certificates in PEM form, as trust stores and reports take them.
 */
public final class KeyPairUtils {
    private static final Base64.Encoder PEM_ENCODER = Base64.getMimeEncoder(64, "\n".getBytes());

    private KeyPairUtils() {
    }

    public static String printCertificateInPEMFormat(X509Certificate certificate) {
        try {
            return "-----BEGIN CERTIFICATE-----\n"
                    + PEM_ENCODER.encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException("Certificate cannot be encoded", e);
        }
    }

    public static String printInPemFormat(List<X509Certificate> certificates) {
        StringBuilder pem = new StringBuilder();
        for (X509Certificate certificate : certificates) {
            pem.append(printCertificateInPEMFormat(certificate));
        }
        return pem.toString();
    }
}
