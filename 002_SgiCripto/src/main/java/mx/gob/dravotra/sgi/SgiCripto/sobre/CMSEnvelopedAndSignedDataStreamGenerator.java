/*
 * Produces a streamed CMS SignedAndEnvelopedData structure. Content written to the returned stream
 * passes through every signer's MessageDigest and is then encrypted with a symmetric key, and
 * closing the stream appends the certificates and the signer infos. Callers call addRecipients,
 * which creates the content key and the recipient infos, then addSigner once per signer and
 * optionally addCerts, and then one of the public open methods. These steps share the key,
 * recipient infos, signers, digests and certificates through instance fields, so every setup call
 * must come before open.
 */
package mx.gob.dravotra.sgi.SgiCripto.sobre;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.DigestOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BEROctetStringGenerator;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERSequenceGenerator;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSEnvelopedGenerator;
import org.bouncycastle.cms.CMSException;

/**
 * Extension a bouncycastle para las clases CMSSignedDataStreamGenerator y CMSEnvelopedDataStreamGenerator
 */
@SuppressWarnings({"unchecked"})
public class CMSEnvelopedAndSignedDataStreamGenerator extends CMSEnvelopedGenerator {


    private Object _originatorInfo = null;
    private Object _unprotectedAttributes = null;
    private int _bufferSize;
    private boolean _berEncodeRecipientSet;
    // The constructor that takes a SecureRandom replaces this default. It feeds key generator
    // initialisation, cipher initialisation and the RSA signing step.
    private SecureRandom rand = new SecureRandom();
    // Filled by addRecipients and written as the recipient set in open, so addRecipients must run
    // before open.
    private ASN1EncodableVector recipientsInfo = null;
    // Content key created by addRecipients together with the recipient infos that wrap it. The
    // encryption in open uses this same key, so the two always match.
    private SecretKey llaveSimetrica = null;
    // Parallel to _signerInfs: entry i is the same MessageDigest object held by signer i. The
    // DigestOutputStream chain updates it and toSignerInfo reads it.
    private List _messageDigests = new ArrayList();
    // Signers in the order they were added. That order fixes both the digest-algorithm set and the
    // signer-info set.
    private List _signerInfs = new ArrayList();
    // Replaced, not appended, by addCerts. At close it is written as an implicitly tagged [0]
    // sequence.
    private ASN1EncodableVector certificados = null;

    private void ver_CMSEnvelopedAndSignedDataStreamGenerator() {}

    public CMSEnvelopedAndSignedDataStreamGenerator() {
        super();

    }

    // The given source is kept here as well as in the superclass, so the cipher, key generators
    // and signatures in this class use the caller's randomness.
    public CMSEnvelopedAndSignedDataStreamGenerator(SecureRandom rand) {
        super(rand);
        this.rand = rand;
    }


    /**
     * Stores the buffer size; the value is not used when generating the output.
     *
     * @param bufferSize the buffer size
     */
    public void setBufferSize(int bufferSize) {
        this._bufferSize = bufferSize;
    }

    /**
     * Stores the flag; the recipient information is always written as a BER set.
     *
     * @param berEncodeRecipientSet boolean
     */
    public void setBEREncodeRecipients(boolean berEncodeRecipientSet) {
        this._berEncodeRecipientSet = berEncodeRecipientSet;
    }

    /**
     * Takes the content key encrypted for the recipients, then opens the output stream
     * using the key generator's provider. The signer infos are generated when the stream is closed.
     */
    private OutputStream open(
        OutputStream out,
        String encryptionOID,
        KeyGenerator keyGen,
        PrivateKey key,
        Provider sigProvider)
        throws NoSuchAlgorithmException, CMSException {

        Provider prov = keyGen.getProvider();
        SecretKey encKey = llaveSimetrica;

        // Parameters such as an IV are created with the key generator's provider and then reused
        // to initialise the cipher. The same values are encoded into the content-encryption
        // algorithm identifier, so the receiver can decrypt.
        AlgorithmParameters params = generateParameters(encryptionOID, encKey, prov);

        ASN1EncodableVector certs = new ASN1EncodableVector();
        ASN1EncodableVector signerInfos = new ASN1EncodableVector();

        return open(out, encryptionOID, encKey, params, certs, signerInfos, key, prov);

    }

    /**
     * Looks up the provider by name and opens the output stream with it.
     */
    protected OutputStream open(
        OutputStream out,
        String encryptionOID,
        SecretKey encKey,
        AlgorithmParameters params,
        ASN1EncodableVector certList,
        ASN1EncodableVector signerInfs,
        PrivateKey privateKey,
        String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException, CMSException {

        return open(out, encryptionOID, encKey, params, certList, signerInfs,privateKey,
                    Security.getProvider(provider));
    }

    /**
     * Writes the SignedAndEnvelopedData headers (recipients and digest algorithms) and returns
     * a stream that digests and encrypts the content written to it; closing it writes the
     * certificates and the signer infos.
     */
    protected OutputStream open(OutputStream out, String encryptionOID, SecretKey encKey, AlgorithmParameters params,
                                ASN1EncodableVector certList, ASN1EncodableVector signerInfs, PrivateKey privateKey,
                                Provider provider) throws NoSuchAlgorithmException, CMSException {
        try {
            // Outer ContentInfo: the content-type OID followed by an explicit [0] holding the
            // SignedAndEnvelopedData sequence opened below.
            BERSequenceGenerator sGen = new BERSequenceGenerator(out);
            sGen.addObject(CMSObjectIdentifiers.signedAndEnvelopedData);


            BERSequenceGenerator sigGen = new BERSequenceGenerator(sGen.getRawOutputStream(), 0, true);
            // Version 1 of the SignedAndEnvelopedData structure.
            sigGen.addObject(new DERInteger(1));

        	sigGen.addObject(new BERSet(recipientsInfo));

            ASN1EncodableVector digestAlgs = new ASN1EncodableVector();

            // One digest AlgorithmIdentifier per signer, each with NULL parameters. With no
            // signers this set is empty and no digests are computed.
            for (Iterator it = _signerInfs.iterator(); it.hasNext();) {
                digestAlgs.add(((SignerInf)it.next()).getDigestAlgorithmID());
            }

            sigGen.addObject(new BERSet(digestAlgs));

            AlgorithmIdentifier encAlgId = getAlgorithmIdentifier(encryptionOID, params);

            Cipher cipher = Cipher.getInstance(encryptionOID, provider.getName());

            // Encrypts with the content key already wrapped in the recipient infos. A key or
            // parameters the provider rejects end up as a CMSException below.
            cipher.init(Cipher.ENCRYPT_MODE, encKey, params, rand);

            // EncryptedContentInfo: content type data, the encryption algorithm identifier, then
            // the ciphertext.
            BERSequenceGenerator cGen = new BERSequenceGenerator(sigGen.getRawOutputStream());
            cGen.addObject(CMSObjectIdentifiers.data);
            cGen.addObject(encAlgId);

            // The ciphertext goes in an implicitly tagged [0] BER octet string written in chunks,
            // so content of any length can be streamed without knowing its size first.
            BEROctetStringGenerator octGen = new BEROctetStringGenerator(cGen.getRawOutputStream(), 0, false);

            OutputStream cryptOut = new CipherOutputStream(octGen.getOctetOutputStream(), cipher);
            // Each DigestOutputStream wraps the previous stream, so a write reaches every digest
            // before the cipher and the digests see plaintext. With signers A then B the chain is
            // digest B, digest A, cipher, octet string.
            for (Iterator it = _messageDigests.iterator(); it.hasNext();) {
                cryptOut = new DigestOutputStream(cryptOut, (MessageDigest)it.next());
            }

            // The three generators go in from outermost to innermost (ContentInfo,
            // SignedAndEnvelopedData, EncryptedContentInfo) so that close can finish them
            // innermost first.
            CmsEnvelopedSignedDataOutputStream getOuts = new CmsEnvelopedSignedDataOutputStream(cryptOut, sGen, sigGen, cGen);

            return getOuts;

        } catch (NoSuchProviderException e) {
            throw new CMSException("provider not available.", e);
        } catch (NoSuchPaddingException e) {
            throw new CMSException("padding not available.", e);
        } catch (InvalidKeyException e) {
            throw new CMSException("key invalid in message.", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CMSException("algorithm parameters invalid.", e);
        } catch (IOException e) {
			throw new CMSException("exception decoding algorithm parameters.", e);
        }
  }

    public OutputStream open(
        OutputStream out,
        String encryptionParameters,
        PrivateKey key,
        String provider
    ) throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, IOException {

            return open(out,encryptionParameters,key, Security.getProvider(provider));
    }


    public OutputStream open(
            OutputStream out,
            String encryptionParameters,
            PrivateKey key,
            Provider p)
            throws NoSuchAlgorithmException, CMSException, IOException   {
        // Without a key size the generator takes the provider's default. The private open takes
        // only its provider, and the content key stays the one from addRecipients.
        KeyGenerator keyGen = KeyGenerator.getInstance(encryptionParameters, p);
        keyGen.init(rand);
        return open(out,encryptionParameters,keyGen,key,p);
    }

    public OutputStream open(
            OutputStream out,
            String encryptionParameters,
            int keySize,
            PrivateKey key,
            String p)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, IOException {
        return open(out,encryptionParameters,keySize,key,Security.getProvider(p));
    }

    public OutputStream open(
            OutputStream out,
            String encryptionParameters,
            int keySize,
            PrivateKey key,
            Provider p)
            throws NoSuchAlgorithmException, CMSException, IOException {
        KeyGenerator keyGen = KeyGenerator.getInstance(encryptionParameters, p);
        // The key size applies to this generator only. The key actually used still comes from
        // addRecipients and its own bit length.
        keyGen.init(keySize, rand);
        return open(out,encryptionParameters,keyGen,key,p);
    }


    public void addCerts(ASN1EncodableVector certificados) {
		// Keeps the caller's vector as is. A second call drops the previous certificates instead
		// of adding to them.
		this.certificados = certificados;
	}

    public void addRecipients(SgiCertificado[] certificados,int bitLlaveSimetricaAES) throws SgiCriptoException {
		Ensobretado ensobretado;
		ensobretado = new Ensobretado();
		// A new key of the requested size is created on each call. Calling again replaces both the
		// key and the recipient infos, so they always belong together.
		llaveSimetrica = (SecretKey) ensobretado.generaLlaveSimetrica(bitLlaveSimetricaAES);
		// Wraps the content key once for each certificate given, in array order.
		recipientsInfo= ensobretado.getRecipientsInfo(certificados,bitLlaveSimetricaAES,llaveSimetrica);
	}
    /**
     * add a signer - the attribute generators are not used, no attributes
     * are provided here.
     *
     * @param key the signing key to use
     * @param certificado the certificate matching the private key
     * @param encryptionOID the encryption algorithm to use
     * @param digestOID  the digest algorithm to use
     * @param signedAttrGen signed attribute generator (not used)
     * @param unsignedAttrGen unsigned attribute generator (not used)
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     * @throws SgiCriptoException if the certificate can't be read
     */
    public void addSigner(
            PrivateKey                  key,
            SgiCertificado certificado,
            String                      encryptionOID,
            String                      digestOID,
            CMSAttributeTableGenerator  signedAttrGen,
            CMSAttributeTableGenerator  unsignedAttrGen
    ) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SgiCriptoException {
			// Needs the provider registered as "BC". The digest is looked up by the digest OID
			// passed in.
			MessageDigest      dig = MessageDigest.getInstance(digestOID, "BC");
			// Takes the first structure returned for the one-element array, giving the issuer and
			// serial number that identify this signer.
			X509CertificateStructure cStruct = (X509CertificateStructure)Util.certificados(new SgiCertificado[]{ certificado }).get(0);
			IssuerAndSerialNumber   ias = new IssuerAndSerialNumber(cStruct.getIssuer(), cStruct.getSerialNumber());
			SignerIdentifier         ident = new SignerIdentifier(ias);
			// Both attribute generators are passed as null, so the signer info built at close has
			// no signed or unsigned attributes.
			SignerInf inf = new SignerInf(key, ident, digestOID, encryptionOID, null, null, dig, Security.getProvider("BC"));

			_signerInfs.add(inf);
			// The same digest object is stored in both lists. The bytes written to the stream are
			// therefore exactly what this signer later signs.
			_messageDigests.add(dig);
	}


    private class CmsEnvelopedSignedDataOutputStream
            extends OutputStream
    {
        private OutputStream _out;
        private BERSequenceGenerator _cGen, _envGen, _eiGen;

        public CmsEnvelopedSignedDataOutputStream(
                OutputStream    out,
                BERSequenceGenerator   cGen,
                BERSequenceGenerator   envGen,
                BERSequenceGenerator   eiGen)
        {
            _out = out;
            _cGen = cGen;
            _envGen = envGen;
            _eiGen = eiGen;
        }

        public void write(
                int b)
                throws IOException
        {
            _out.write(b);
        }

        public void write(
                byte[]  bytes,
                int     off,
                int     len)
                throws IOException
        {
            _out.write(bytes, off, len);
        }

        public void write(
                byte[]  bytes)
                throws IOException
        {
            _out.write(bytes);
        }

        /**
         * The order matters. Closing the digest/cipher chain flushes the final cipher block into
         * the octet string and ends it, and only then is EncryptedContentInfo ended. The
         * signatures are made after that, when every digest has seen all the content. Certificates
         * and signer infos are then appended, and the two outer sequences are closed last.
         */
        public void close()
                throws IOException
        {
            _out.close();
            _eiGen.close();

            // Las firmas se generan ya con el resumen de todo el contenido
            ASN1EncodableVector signerInfos = new ASN1EncodableVector();
            for (Iterator it = _signerInfs.iterator(); it.hasNext();) {
                try {
                    signerInfos.add(((SignerInf)it.next()).toSignerInfo(CMSObjectIdentifiers.data));
                } catch (GeneralSecurityException e) {
                    // close may only throw IOException, so signing and algorithm errors are
                    // wrapped with their cause kept.
                    throw new IOException("error creating signature.", e);
                }
            }
            // Implicit [0] (false means not explicit) around the certificate sequence, placed
            // before the signer-info set as the structure requires.
            _envGen.addObject(new BERTaggedObject(false, 0, new BERSequence(certificados)));
            _envGen.addObject(new BERSet(signerInfos));
            _envGen.close();
            _cGen.close();
        }
    }

    // Builds the map given to an attribute generator. The digest is cloned so the generator cannot
    // change the bytes that get signed.
    protected Map getBaseParameters(
            DERObjectIdentifier contentType,
            AlgorithmIdentifier digAlgId,
            byte[]              hash)
    {
        Map param = new HashMap();

        param.put("contentType", contentType);
        param.put("digestAlgID", digAlgId);
        param.put("digest", hash.clone());

        return param;
    }

    /**
     * Return an ASN.1 set for the given AttributeTable, "null" if the table is null.
     */
    protected ASN1Set getAttributeSet(AttributeTable attr)
    {
        // With no table the caller gets null, which leaves the optional attribute field out of the
        // SignerInfo.
        if (attr != null)
        {
            return new DERSet(attr.toASN1EncodableVector());
        }

        return null;
    }


    // carries the signer information
    private class SignerInf{
        private final PrivateKey                  _key;
        private final SignerIdentifier        _signerIdentifier;
        private final String                      _digestOID;
        private final String                      _encOID;
        private final CMSAttributeTableGenerator  _sAttr;
        private final CMSAttributeTableGenerator  _unsAttr;
        /**
         * Shared with the digest chain in open. Its value is final only after the output stream
         * has been closed.
         */
        private final MessageDigest               _digest;
        private final Provider                    _sigProvider;

        SignerInf(
                PrivateKey                  key,
                SignerIdentifier        signerIdentifier,
                String                      digestOID,
                String                      encOID,
                CMSAttributeTableGenerator  sAttr,
                CMSAttributeTableGenerator  unsAttr,
                MessageDigest               digest,
                Provider                    sigProvider
        ){
            this._key = key;
            this._signerIdentifier = signerIdentifier;
            this._digestOID = digestOID;
            this._encOID = encOID;
            this._sAttr = sAttr;
            this._unsAttr = unsAttr;
            this._digest = digest;
            this._sigProvider = sigProvider;
        }

        /**
         * NULL parameters, the same identifier used both in the digest-algorithm set and inside
         * each SignerInfo.
         */
        AlgorithmIdentifier getDigestAlgorithmID() {
            return new AlgorithmIdentifier(new DERObjectIdentifier(_digestOID), DERNull.INSTANCE);
        }

        /**
         * Builds the SignerInfo, encrypting the DER encoded DigestInfo of the accumulated digest
         * with the private key (NONEwithRSA). Only the encryption OID "1.2.246.530.1.2.15.2.4" is supported.
         * @param contentType the content type
         * @return the signer info
         * @throws IOException
         * @throws SignatureException if the encryption OID is not supported
         * @throws CertificateEncodingException
         * @throws InvalidKeyException
         * @throws NoSuchAlgorithmException
         */
        SignerInfo toSignerInfo(
                DERObjectIdentifier     contentType
        ) throws IOException, SignatureException, CertificateEncodingException, InvalidKeyException, NoSuchAlgorithmException{

            String digestAlgOID = this._digestOID;
            String encAlgOID = this._encOID;
            //TODO: no está mapeado el algoritmo si se pone SHA1withDSA no funciona
            String signatureAlgorithm = "SHA1withRSA";
            AlgorithmIdentifier digAlgId = getDigestAlgorithmID();

            Map parameters = new HashMap();

            // digest() returns the result and resets the object, so each signer info must be built
            // once per stream. A second call would sign the digest of empty input.
            byte[] digest = this._digest.digest();
            parameters.put(digestAlgOID, digest.clone());


            // Stays null: the signature covers the content digest directly, not a set of signed
            // attributes.
            ASN1Set signedAttr = null;
            //Para encriptar DigestInfo
            if(encAlgOID.equals("1.2.246.530.1.2.15.2.4")){
                // The digest is wrapped in a DER DigestInfo (algorithm plus hash). NONEwithRSA
                // then pads and signs these bytes as given, so the result has the shape of a
                // PKCS#1 v1.5 RSA signature over the content.
                DigestInfo dInfo = new DigestInfo(digAlgId, digest);
            	byte[] encryptedDigest = dInfo.getEncoded("DER");

                // No provider is named, so the first installed provider that supports NONEwithRSA
                // is used, not the one passed to the constructor.
                Signature signature = Signature.getInstance("NONEwithRSA");
                signature.initSign(this._key, rand);
                signature.update(encryptedDigest);
                encryptedDigest = signature.sign();

                ASN1Set unsignedAttr = null;
                // Signers added through addSigner always have a null generator here, so
                // unsignedAttr stays null for them.
                if (this._unsAttr != null)
                {
                    parameters = CMSEnvelopedAndSignedDataStreamGenerator.this.getBaseParameters(contentType, digAlgId, digest);
                    parameters.put("encryptedDigest", encryptedDigest.clone());

                    AttributeTable attr = this._unsAttr.getAttributes(Collections.unmodifiableMap(parameters));

                    unsignedAttr = CMSEnvelopedAndSignedDataStreamGenerator.this.getAttributeSet(attr);
                }

                // Recorded as rsaEncryption with no parameters, whatever encryption OID was passed
                // to addSigner.
                AlgorithmIdentifier encAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, null );
                DEROctetString encDigest = new DEROctetString(encryptedDigest);

                SignerInfo retorno = new SignerInfo(
                        this._signerIdentifier, digAlgId, signedAttr,
                        encAlgId, encDigest, unsignedAttr);

                return retorno;
            } else {
                // Any other encryption OID ends here, and close reports it as an IOException.
                throw new SignatureException("algorithm: " + encAlgOID + " not supported in base signatures.");
            }
        }
    }




}
