package app.ui.misc;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;

import app.common.Logger;
import app.common.OneKeyLoginManager;
import app.dialog.DialogActionListener;

import archive.ArchiveException;
import asn1.AsnEncodable;
import asn1.AsnInputStream;
import asn1.AsnInteger;
import asn1.AsnObject;
import asn1.AsnPrimitive;
import asn1.AsnSequence;
import asn1.Enumerated;
import asn1.GeneralizedTime;
import asn1.ObjectIdentifier;
import asn1.TaggedObject;
import bsi.BsiOids;
import certificate.CertificateHolder;
import cms.CmsContentInfo;
import cms.CmsOids;
import content.ContentWriter;
import crypto.DataEncrypter;
import cryptopro.CryptoProOids;
import eac.EacOids;
import engine.CryptoEngine;
import errors.TimestampException;
import gm.GmOids;
import misc.MiscOids;
import nist.NistOids;
import ocsp.CertStatus;
import ocsp.RevokedInfo;
import ocsp.SingleResponse;
import ocspstatus.CertificateStatus;
import ocspstatus.OcspUtils;
import ocspstatus.RevokedStatus;
import oiw.OiwOids;
import operator.OperatorException;
import operator.Verifier;
import operator.VerifierProvider;
import pkcs.PkcsOids;
import rosstandart.RosstandartOids;
import signature.SignatureVerifier;
import sphincs.SphincsOids;
import store.EntryStore;
import teletrust.TeleTrustOids;
import timestamp.TimestampResponse;
import tsp.TimestampToken;
import verification.DualSignatureVerifier;
import verification.VerifierBuilder;
import x509.AlgorithmId;
import x509.RevocationReason;
import x509.X509Oids;
import x9.X9Oids;
import upload.UploadRequest;

import com.obvetro.memoir.ui.LoginActivity;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class ReportCallback implements DialogActionListener, TokenResultListener, OnGetOaidListener, DataEncrypter, ContentWriter, VerifierProvider, UploadRequest.ProgressCallback {
   public int kind;
   public Object primary;
   public Object secondary;

   public ReportCallback(int kind) {
      this.kind = kind;
      if(kind != 12) {
         if(kind != 14) {
            if(kind != 18) {
               this.primary = new ArrayList<>();
               this.secondary = new EntryStore();
               return;
            }

            // hex decoding table: every encoding character maps back to its index, anything else to -1
            this.primary = new byte[]{};
            this.secondary = new byte[128];
            byte[] table = (byte[])this.secondary;
            for(int slot = 0; slot < table.length; ++slot) {
               table[slot] = -1;
            }

            byte[] encoding = (byte[])this.primary;
            for(int index = 0; index < encoding.length; ++index) {
               ((byte[])this.secondary)[encoding[index]] = (byte)index;
            }

            // upper-case letters decode like their lower-case forms
            table[65] = table[97];
            table[66] = table[98];
            table[67] = table[99];
            table[68] = table[100];
            table[69] = table[101];
            table[70] = table[102];
            return;
         }

         this.primary = new Hashtable();
         this.secondary = new Vector();
         return;
      }

      this.primary = new HashMap<>();
      this.secondary = new HashMap<>();
      this.registerAlgorithm(NistOids.DSA_WITH_SHA224, "SHA224", "DSA");
      this.registerAlgorithm(NistOids.DSA_WITH_SHA256, "SHA256", "DSA");
      this.registerAlgorithm(NistOids.DSA_WITH_SHA384, "SHA384", "DSA");
      this.registerAlgorithm(NistOids.DSA_WITH_SHA512, "SHA512", "DSA");
      this.registerAlgorithm(NistOids.DSA_WITH_SHA3_224, "SHA3-224", "DSA");
      this.registerAlgorithm(NistOids.DSA_WITH_SHA3_256, "SHA3-256", "DSA");
      this.registerAlgorithm(NistOids.DSA_WITH_SHA3_384, "SHA3-384", "DSA");
      this.registerAlgorithm(NistOids.DSA_WITH_SHA3_512, "SHA3-512", "DSA");
      ObjectIdentifier rsaWithSha3_224 = NistOids.RSA_WITH_SHA3_224;
      this.registerAlgorithm(rsaWithSha3_224, "SHA3-224", "RSA");
      ObjectIdentifier rsaWithSha3_256 = NistOids.RSA_WITH_SHA3_256;
      this.registerAlgorithm(rsaWithSha3_256, "SHA3-256", "RSA");
      ObjectIdentifier rsaWithSha3_384 = NistOids.RSA_WITH_SHA3_384;
      this.registerAlgorithm(rsaWithSha3_384, "SHA3-384", "RSA");
      ObjectIdentifier rsaWithSha3_512 = NistOids.RSA_WITH_SHA3_512;
      this.registerAlgorithm(rsaWithSha3_512, "SHA3-512", "RSA");
      this.registerAlgorithm(NistOids.SIGNATURE_WITH_SHA3_224, "SHA3-224", "");
      this.registerAlgorithm(NistOids.SIGNATURE_WITH_SHA3_256, "SHA3-256", "");
      this.registerAlgorithm(NistOids.SIGNATURE_WITH_SHA3_384, "SHA3-384", "");
      this.registerAlgorithm(NistOids.SIGNATURE_WITH_SHA3_512, "SHA3-512", "");
      this.registerAlgorithm(OiwOids.DSA_WITH_SHA1, "SHA1", "DSA");
      this.registerAlgorithm(OiwOids.RSA_SIGNATURE_FIRST, "", "RSA");
      this.registerAlgorithm(OiwOids.RSA_SIGNATURE_SECOND, "", "RSA");
      this.registerAlgorithm(OiwOids.RSA_SIGNATURE_THIRD, "", "RSA");
      this.registerAlgorithm(OiwOids.RSA_WITH_SHA1, "SHA1", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_SIGNATURE_FIRST, "", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_SIGNATURE_SECOND, "", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_SIGNATURE_THIRD, "", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_WITH_SHA1, "SHA1", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_WITH_SHA224, "SHA224", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_WITH_SHA256, "SHA256", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_WITH_SHA384, "SHA384", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_WITH_SHA512, "SHA512", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_WITH_SHA512_224, "SHA512(224)", "RSA");
      this.registerAlgorithm(PkcsOids.RSA_WITH_SHA512_256, "SHA512(256)", "RSA");
      this.registerAlgorithm(rsaWithSha3_224, "SHA3-224", "RSA");
      this.registerAlgorithm(rsaWithSha3_256, "SHA3-256", "RSA");
      this.registerAlgorithm(rsaWithSha3_384, "SHA3-384", "RSA");
      this.registerAlgorithm(rsaWithSha3_512, "SHA3-512", "RSA");
      this.registerAlgorithm(CmsOids.RSAPSS_WITH_SHAKE128, "SHAKE128", "RSAPSS");
      this.registerAlgorithm(CmsOids.RSAPSS_WITH_SHAKE256, "SHAKE256", "RSAPSS");
      this.registerAlgorithm(TeleTrustOids.RSA_WITH_RIPEMD128, "RIPEMD128", "RSA");
      this.registerAlgorithm(TeleTrustOids.RSA_WITH_RIPEMD160, "RIPEMD160", "RSA");
      this.registerAlgorithm(TeleTrustOids.RSA_WITH_RIPEMD256, "RIPEMD256", "RSA");
      this.registerAlgorithm(X9Oids.SIGNATURE_WITH_SHA1, "SHA1", "");
      this.registerAlgorithm(X9Oids.SIGNATURE_WITH_SHA224, "SHA224", "");
      this.registerAlgorithm(X9Oids.SIGNATURE_WITH_SHA256, "SHA256", "");
      this.registerAlgorithm(X9Oids.SIGNATURE_WITH_SHA384, "SHA384", "");
      this.registerAlgorithm(X9Oids.SIGNATURE_WITH_SHA512, "SHA512", "");
      this.registerAlgorithm(CmsOids.SIGNATURE_WITH_SHAKE128, "SHAKE128", "");
      this.registerAlgorithm(CmsOids.SIGNATURE_WITH_SHAKE256, "SHAKE256", "");
      this.registerAlgorithm(X9Oids.DSA_WITH_SHA1, "SHA1", "DSA");
      this.registerAlgorithm(EacOids.SIGNATURE_WITH_SHA1, "SHA1", "");
      this.registerAlgorithm(EacOids.SIGNATURE_WITH_SHA224, "SHA224", "");
      this.registerAlgorithm(EacOids.SIGNATURE_WITH_SHA256, "SHA256", "");
      this.registerAlgorithm(EacOids.SIGNATURE_WITH_SHA384, "SHA384", "");
      this.registerAlgorithm(EacOids.SIGNATURE_WITH_SHA512, "SHA512", "");
      this.registerAlgorithm(EacOids.RSA_WITH_SHA1, "SHA1", "RSA");
      this.registerAlgorithm(EacOids.RSA_WITH_SHA256, "SHA256", "RSA");
      this.registerAlgorithm(EacOids.ALT_SIGNATURE_WITH_SHA1, "SHA1", "");
      this.registerAlgorithm(EacOids.ALT_SIGNATURE_WITH_SHA256, "SHA256", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA1, "SHA1", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA224, "SHA224", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA256, "SHA256", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA384, "SHA384", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA512, "SHA512", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_RIPEMD160, "RIPEMD160", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA3_224, "SHA3-224", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA3_256, "SHA3-256", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA3_384, "SHA3-384", "");
      this.registerAlgorithm(BsiOids.SIGNATURE_WITH_SHA3_512, "SHA3-512", "");
      this.registerAlgorithm(GmOids.SIGNATURE_WITH_SHA256, "SHA256", "");
      this.registerAlgorithm(GmOids.SIGNATURE_DEFAULT, "", "");
      this.registerAlgorithm(SphincsOids.SPHINCS256_WITH_SHA512, "SHA512", "SPHINCS256");
      this.registerAlgorithm(SphincsOids.SPHINCS256_WITH_SHA3_512, "SHA3-512", "SPHINCS256");
      ((Map)this.primary).put(X9Oids.DSA, "DSA");
      ((Map)this.primary).put(PkcsOids.RSA_ENCRYPTION, "RSA");
      ((Map)this.primary).put(TeleTrustOids.RSA_SIGNING, "RSA");
      ((Map)this.primary).put(X509Oids.RSA_ALGORITHM, "RSA");
      ((Map)this.primary).put(PkcsOids.PARAMETERIZED_SIGNATURE, "");
      ((Map)this.primary).put(CryptoProOids.GOST3411_WITH_GOST3410, "GOST3410");
      ((Map)this.primary).put(CryptoProOids.GOST3411_WITH_ECGOST3410, "ECGOST3410");
      ((Map)this.primary).put(new ObjectIdentifier(""), "ECGOST3410");
      ((Map)this.primary).put(new ObjectIdentifier(""), "GOST3410");
      ((Map)this.primary).put(RosstandartOids.SIGN_WITH_GOST3411_2012_256, "ECGOST3410-2012-256");
      ((Map)this.primary).put(RosstandartOids.SIGN_WITH_GOST3411_2012_512, "ECGOST3410-2012-512");
      ((Map)this.primary).put(CryptoProOids.ECGOST3410, "ECGOST3410");
      ((Map)this.primary).put(CryptoProOids.GOST3410, "GOST3410");
      ((Map)this.primary).put(RosstandartOids.GOST3410_2012_256, "ECGOST3410-2012-256");
      ((Map)this.primary).put(RosstandartOids.GOST3410_2012_512, "ECGOST3410-2012-512");
      ((Map)this.secondary).put(PkcsOids.DIGEST_FIRST, "");
      ((Map)this.secondary).put(PkcsOids.DIGEST_SECOND, "");
      ((Map)this.secondary).put(PkcsOids.DIGEST_THIRD, "");
      ((Map)this.secondary).put(OiwOids.SHA1, "SHA1");
      ((Map)this.secondary).put(NistOids.SHA224, "SHA224");
      ((Map)this.secondary).put(NistOids.SHA256, "SHA256");
      ((Map)this.secondary).put(NistOids.SHA384, "SHA384");
      ((Map)this.secondary).put(NistOids.SHA512, "SHA512");
      ((Map)this.secondary).put(NistOids.SHA512_224, "SHA512(224)");
      ((Map)this.secondary).put(NistOids.SHA512_256, "SHA512(256)");
      ((Map)this.secondary).put(NistOids.SHAKE128, "SHAKE128");
      ((Map)this.secondary).put(NistOids.SHAKE256, "SHAKE256");
      ((Map)this.secondary).put(NistOids.SHA3_224, "SHA3-224");
      ((Map)this.secondary).put(NistOids.SHA3_256, "SHA3-256");
      ((Map)this.secondary).put(NistOids.SHA3_384, "SHA3-384");
      ((Map)this.secondary).put(NistOids.SHA3_512, "SHA3-512");
      ((Map)this.secondary).put(TeleTrustOids.RIPEMD128, "RIPEMD128");
      ((Map)this.secondary).put(TeleTrustOids.RIPEMD160, "RIPEMD160");
      ((Map)this.secondary).put(TeleTrustOids.RIPEMD256, "RIPEMD256");
      ((Map)this.secondary).put(CryptoProOids.GOST3411, "GOST3411");
      ((Map)this.secondary).put(new ObjectIdentifier(""), "GOST3411");
      ((Map)this.secondary).put(RosstandartOids.GOST3411_2012_256, "GOST3411-2012-256");
      ((Map)this.secondary).put(RosstandartOids.GOST3411_2012_512, "GOST3411-2012-512");
      ((Map)this.secondary).put(GmOids.DIGEST, "");
   }

   public ReportCallback(char[] password, long crc) {
      try {
         this.kind = 6;
         CryptoEngine engine = new CryptoEngine();
         this.primary = engine;
         if(password == null || password.length <= 0) {
            throw new ArchiveException("input password is null or empty, cannot initialize standard encrypter");
         }

         engine.initKeys(password);
         byte[] header = new byte[12];
         Random random = new SecureRandom();
         for(int i = 0; i < 12; ++i) {
            header[i] = this.encryptByte((byte)random.nextInt(256));
         }

         this.secondary = header;
         ((CryptoEngine)this.primary).initKeys(password);
         byte[] headerBytes = (byte[])this.secondary;
         headerBytes[11] = (byte)((int)(crc >>> 24));
         headerBytes[10] = (byte)((int)(crc >>> 16));
         this.decryptBytes(0, headerBytes, headerBytes.length);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public ReportCallback(ByteArrayInputStream stream) throws IOException, TimestampException {
      this(parseResponse(stream));
   }

   public ReportCallback(TimestampResponse response) throws IOException, TimestampException {
      this.kind = 17;
      this.primary = response;
      CmsContentInfo tokenInfo = response.timestampToken;
      if(tokenInfo != null) {
         this.secondary = new TimestampToken(tokenInfo);
      }
   }

   public ReportCallback(Key key, AlgorithmId algorithmId) {
      this.kind = 16;
      Object encoded = key.getEncoded();
      this.primary = algorithmId;
      Object keyData = encoded;
      if(encoded == null) {
         keyData = key;
      }

      this.secondary = keyData;
   }

   public ReportCallback(byte[] data, int kind) throws IOException, TimestampException {
      this.kind = kind;
      if(kind != 17) {
         this.kind = 10;
         this.primary = CmsOids.DATA;
         this.secondary = data;
      } else {
         TimestampResponse response = parseResponse(new ByteArrayInputStream(data));
         this.kind = 17;
         this.primary = response;
         CmsContentInfo tokenInfo = response.timestampToken;
         if(tokenInfo != null) {
            this.secondary = new TimestampToken(tokenInfo);
         }
      }
   }

   public ReportCallback(SingleResponse response) {
      this.kind = 9;
      this.primary = response;
      this.secondary = response.extensions;
   }

   public ReportCallback(Object secondary, int kind, Object primary) {
      this.kind = kind;
      this.secondary = secondary;
      this.primary = primary;
   }

   public ReportCallback(Object primary, Object secondary, int kind) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
   }

   private static TimestampResponse parseResponse(ByteArrayInputStream stream) throws TimestampException {
      try {
         AsnPrimitive parsed = (new AsnInputStream(stream)).readObject();
         return (Object)parsed instanceof TimestampResponse?(TimestampResponse)(Object)parsed:(parsed != null?new TimestampResponse(AsnSequence.getInstance(parsed)):null);
      } catch (IllegalArgumentException e) {
         throw new TimestampException(1, "malformed timestamp response: " + e, e);
      } catch (ClassCastException e) {
         throw new TimestampException(1, "malformed timestamp response: " + e, e);
      }
   }

   public byte[] decodeHex(int length, String text) {
      try {
         if(length >= 0) {
            int available = text.length() - length;
            int position = 1;
            if(1 <= available) {
               if((length & 1) != 0) {
                  throw new IOException("a hexadecimal encoding must have an even number of characters");
               }

               int byteCount = length >>> 1;
               byte[] result = new byte[byteCount];
               for(int i = 0; i < byteCount; ++i) {
                  byte[] table = (byte[])this.secondary;
                  int next = position + 1;
                  byte high = table[text.charAt(position)];
                  position += 2;
                  int value = high << 4 | ((byte[])this.secondary)[text.charAt(next)];
                  if(value < 0) {
                     throw new IOException("invalid characters encountered in Hex string");
                  }

                  result[i] = (byte)value;
               }

               return result;
            }
         }

         throw new IndexOutOfBoundsException("invalid offset and/or length specified");
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public int decryptBytes(int start, byte[] data, int length) {
      try {
         if(length < 0) {
            throw new ArchiveException("invalid length specified to decrpyt data");
         }

         for(int i = start; i < start + length; ++i) {
            data[i] = this.encryptByte(data[i]);
         }

         return length;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public byte encryptByte(byte value) {
      CryptoEngine engine = (CryptoEngine)this.primary;
      int temp = engine.keys[2] | 2;
      engine.updateKeys(value);
      return (byte)((byte)(temp * (temp ^ 1) >>> 8) & 255 ^ value);
   }

   public CertificateStatus getCertificateStatus() {
      CertStatus certStatus = ((SingleResponse)this.primary).certStatus;
      int tag = certStatus.tag;
      if(tag == 0) {
         return null;
      }

      if(tag == 1) {
         AsnEncodable value = certStatus.value;
         if(value instanceof RevokedInfo) {
            RevokedInfo revokedInfo = (RevokedInfo)value;
         } else if(value != null) {
            AsnSequence sequence = AsnSequence.getInstance(value);
            GeneralizedTime.getInstance(sequence.getObjectAt(0));
            if(sequence.size() > 1) {
               TaggedObject reasonObject = (TaggedObject)sequence.getObjectAt(1);
               Enumerated enumerated = (Enumerated)Enumerated.TYPE.getContextInstance(reasonObject, true);
               String[] reasonNames = RevocationReason.REASON_NAMES;
               if((Object)enumerated instanceof RevocationReason) {
                  RevocationReason reason = (RevocationReason)(Object)enumerated;
               } else if(enumerated != null) {
                  Enumerated reasonValue = Enumerated.getInstance(enumerated);
                  byte[] contents = reasonValue.contents;
                  int length = contents.length;
                  int start = reasonValue.start;
                  if(length - start > 4) {
                     throw new ArithmeticException("ASN.1 Enumerated out of int range");
                  }

                  int reasonCode = AsnInteger.toInt(start, contents);
                  Integer key = reasonCode;
                  Hashtable instances = RevocationReason.INSTANCES;
                  if(!instances.containsKey(key)) {
                     instances.put(key, new RevocationReason(reasonCode));
                  }

                  RevocationReason reason = (RevocationReason)instances.get(key);
               }
            }
         }

         return new RevokedStatus();
      }

      return new androidx.fragment.app.f0_2();
   }

   @Override
   public CertificateHolder getDefaultResult() {
      return null;
   }

   public Date getGeneralizedTime() {
      GeneralizedTime nextUpdate = ((SingleResponse)this.primary).nextUpdate;
      if(nextUpdate == null) {
         return null;
      } else {
         CertificateHolder[] emptyCertificates = OcspUtils.EMPTY_CERTIFICATES;
         try {
            return nextUpdate.getDate();
         } catch (Exception e) {
            throw new IllegalStateException("exception processing GeneralizedTime: " + e.getMessage());
         }
      }
   }

   public int getStatusCode() {
      return ((TimestampResponse)this.primary).statusInfo.status.getValue().intValue();
   }

   @Override
   public boolean hasCertificate() {
      return false;
   }

   @Override
   public void onCancel() {
      ((SslErrorHandler)this.primary).cancel();
   }

   @Override
   public void onClose() {
      ((SslErrorHandler)this.primary).cancel();
   }

   @Override
   public void onConfirm() {
   }

   // kind 3：文件上传进度
   @Override
   public void onProgress(UploadRequest request, long currentSize, long totalSize) {
      Logger.debug("itf", request.objectKey + ":" + currentSize + "/" + totalSize);
   }

   @Override
   public void onGetOaid(String oaid) {
      if(!TextUtils.isEmpty(oaid)) {
         ((List)this.primary).add(oaid);
      }

      ((CountDownLatch)this.secondary).countDown();
   }

   @Override
   public void onTokenFailed(String result) {
      Logger.logDebug("auth", "" + result);
      ((OneKeyLoginManager)this.secondary).authHelper.hideLoginLoading();

      try {
         TokenRet tokenRet = TokenRet.fromJson(result);
         StringBuilder message = new StringBuilder();
         message.append("onTokenFailed:");
         message.append(tokenRet.getCode());
         message.append(",");
         message.append(tokenRet.getMsg());
         UiUtils.reportFunctionUsage(26, message.toString());
         "".equals(tokenRet.getCode());
      } catch (Exception e) {
         e.printStackTrace();
      }

      ((OneKeyLoginManager)this.secondary).authHelper.quitLoginPage();
      ((OneKeyLoginManager)this.secondary).authHelper.setAuthListener((TokenResultListener)null);
      Intent intent = new Intent((Activity)this.primary, LoginActivity.class);
      ((Activity)this.primary).startActivity(intent);
   }

   @Override
   public void onTokenSuccess(String result) {
      Logger.logDebug("auth", "onTokenSuccess");

      try {
         TokenRet tokenRet = TokenRet.fromJson(result);
         if("".equals(tokenRet.getCode())) {
            UiUtils.reportFunctionUsage(26, "START_AUTHPAGE_SUCCESS");
            Logger.logDebug("auth", "唤起授权页成功：" + result);
         }

         if("".equals(tokenRet.getCode())) {
            UiUtils.reportFunctionUsage(26, "click login");
            Logger.logDebug("auth", "" + tokenRet.getCode());
            String token = tokenRet.getToken();
            new BackgroundTask((OneKeyLoginManager)this.secondary, token).start();
            ((OneKeyLoginManager)this.secondary).authHelper.setAuthListener((TokenResultListener)null);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void registerAlgorithm(ObjectIdentifier oid, String digestName, String algorithmName) {
      ((Map)this.secondary).put(oid, digestName);
      ((Map)this.primary).put(oid, algorithmName);
   }

   @Override
   public Verifier createVerifier(AlgorithmId algorithmId) throws OperatorException {
      if(algorithmId.algorithm.matches(MiscOids.COMPOSITE)) {
         return VerifierBuilder.createCompositeVerifier((VerifierBuilder)this.secondary, algorithmId, (PublicKey)this.primary);
      } else {
         Signature signature = ((VerifierBuilder)this.secondary).createSignature(algorithmId, (PublicKey)this.primary);
         Signature rawSignature = VerifierBuilder.createRawSignature((VerifierBuilder)this.secondary, algorithmId, (PublicKey)this.primary);
         return rawSignature != null?new DualSignatureVerifier((VerifierBuilder)this.secondary, algorithmId, signature, rawSignature):new SignatureVerifier((VerifierBuilder)this.secondary, algorithmId, signature);
      }
   }

   public void writeTo(OutputStream stream) throws IOException {
      switch(this.kind) {
      case 10:
         stream.write((byte[])this.secondary);
         return;
      default:
         Object content = this.secondary;
         if(content instanceof AsnSequence) {
            Iterator iterator = AsnSequence.getInstance((AsnObject)content).iterator();

            while(iterator.hasNext()) {
               stream.write(((AsnObject)iterator.next()).toPrimitive().getEncoded(""));
            }
         } else {
            byte[] encoded = ((AsnObject)content).toPrimitive().getEncoded("");
            // skip the tag and length octets, writing only the contents
            int index = 1;

            while(true) {
               int next = index + 1;
               if((encoded[index] & 255) <= 127) {
                  stream.write(encoded, next, encoded.length - next);
                  return;
               }

               index = next;
            }
         }

         return;
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
