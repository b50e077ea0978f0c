/*
 * Parses and rebuilds the PKCS#7 SignedAndEnvelopedData structure using Bouncy Castle ASN.1 types.
 * The constructor walks a decoded sequence in order. It reads four mandatory elements by position,
 * then the optional implicitly tagged certificate and CRL sets and the untagged signer-info set.
 * The getters expose these fields unchanged, and toASN1Object writes them back in the standard
 * order as a BER sequence.
 */
package mx.gob.dravotra.sgi.SgiCripto.pkcs;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

public class SignedAndEnvelopedData extends ASN1Encodable {
	
	private DERInteger version;
	private ASN1Set recipientInfos;
    private ASN1Set digestAlgorithms;
    private EncryptedContentInfo encryptedContentInfo;
	private ASN1Set certificates;
    private ASN1Set crls;
	private ASN1Set signerInfos;

	/**
	 * Needs at least four elements, because with fewer nextElement throws. An element whose type
	 * differs from its cast also makes construction fail.
	 */
	public SignedAndEnvelopedData(ASN1Sequence seq){
		Enumeration e = seq.getObjects();
		

        version = (DERInteger)e.nextElement();
        recipientInfos = (ASN1Set)e.nextElement();
        digestAlgorithms = (ASN1Set)e.nextElement();
        encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());
        
		
        while (e.hasMoreElements())
        {
            DERObject o = (DERObject)e.nextElement();

            // los objetos etiquetados con un numero distinto de 0 o 1 se ignoran
            if (o instanceof DERTaggedObject)
            {
                DERTaggedObject tagged = (DERTaggedObject)o;

                switch (tagged.getTagNo())
                {
                case 0:
                	// Passes false because the set is implicitly tagged: the tag replaces the SET
                	// header rather than wrapping it.
                	certificates = ASN1Set.getInstance(tagged, false);
                    break;
                case 1:
                	crls = ASN1Set.getInstance(tagged, false);
                    break;
                default:
                    break;
                }
            } else {
            	// Any untagged element after the first four is taken as the signer-info set. If
            	// several appear the last one wins, and if none appears the field stays null.
            	signerInfos = (ASN1Set)o;
            }
        }
		
	}
	
	
	   public DERInteger getVersion()
	    {
	        return version;
	    }
	   
	    public ASN1Set getRecipientInfos()
	    {
	        return recipientInfos;
	    }


	    public ASN1Set getDigestAlgorithms()
	    {
	        return digestAlgorithms;
	    }
	    
	    public EncryptedContentInfo getEncryptedContentInfo()
	    {
	       return encryptedContentInfo;
	    }
	    
	    public ASN1Set getCertificates(){
	    	return certificates;
	    }
	    
	    public ASN1Set getCrls() {
	    	return crls;
	    }
	    
	    public ASN1Set getSignerInfos(){
	    	return signerInfos;
	    }
	    
	    
		@Override
		public DERObject toASN1Object() {
			ASN1EncodableVector  v = new ASN1EncodableVector();
			v.add(version);
			v.add(recipientInfos);
			v.add(digestAlgorithms);
			v.add(encryptedContentInfo);
			if (certificates != null) {
				v.add(new DERTaggedObject(false, 0, certificates));
			}	
            if (crls != null)
            {
                v.add(new DERTaggedObject(false, 1, crls));
            }
            v.add(signerInfos);
			return new BERSequence(v);
		}	


}
