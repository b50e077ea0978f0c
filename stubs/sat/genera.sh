#!/bin/sh
# Stand-in: certificados del SAT para pruebas (no son los del SAT).
# Genera con openssl, en esta carpeta:
#   AC_Raiz.cer                  AC raiz (autofirmada)
#   AC_Intermedia.cer / .key     AC intermedia emitida por la raiz (llave PEM sin contrasena)
#   SAT_Encripcion.cer / .key    certificado de encripcion del SAT y su llave (PKCS#8 DER, clave 12345678a)
#   FIEL_AAA010101AAA.cer / .key FIEL de persona moral AAA010101AAA (PKCS#8 DER, clave 12345678a)
#   ARA.cer / .key               certificado y llave del stand-in del servidor ARA (PKCS#8 DER, clave 12345678a)
# Los numeros de serie son digitos ASCII, como los del SAT.
set -e
cd "$(dirname "$0")"
CLAVE=12345678a
T=$(mktemp -d)
cat > "$T/ext.cnf" <<'CNF'
[ac]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
[fiel]
basicConstraints=critical,CA:false
keyUsage=critical,digitalSignature,nonRepudiation,dataEncipherment,keyAgreement
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
crlDistributionPoints=URI:http://localhost/sat/crl/AC_Intermedia.crl
authorityInfoAccess=OCSP;URI:http://localhost/sat/ocsp
[ara]
basicConstraints=critical,CA:false
keyUsage=critical,digitalSignature,keyEncipherment
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
[encripcion]
basicConstraints=critical,CA:false
keyUsage=critical,keyEncipherment,dataEncipherment
subjectKeyIdentifier=hash
authorityKeyIdentifier=keyid
CNF
serie() { printf '%s' "$1" | od -An -tx1 | tr -d ' \n'; }
llave() { # $1 llave PEM, $2 salida PKCS#8 DER con contrasena
  openssl pkcs8 -topk8 -v2 des3 -v2prf hmacWithSHA1 -in "$1" -outform DER -out "$2" -passout pass:$CLAVE
}
openssl req -x509 -newkey rsa:2048 -nodes -keyout "$T/raiz.pem" -days 7300 \
  -subj "/CN=AC Raiz de Pruebas/O=Servicio de Administracion Tributaria/C=MX" \
  -set_serial 0x$(serie 00001000000000000001) -extensions ac -config "$T/ext.cnf" -outform DER -out AC_Raiz.cer
openssl req -new -newkey rsa:2048 -nodes -keyout AC_Intermedia.key -out "$T/int.csr" \
  -subj "/CN=AC Intermedia de Pruebas/O=Servicio de Administracion Tributaria/C=MX"
openssl x509 -req -in "$T/int.csr" -CA AC_Raiz.cer -CAform DER -CAkey "$T/raiz.pem" -days 7000 \
  -set_serial 0x$(serie 00001000000000000002) -extfile "$T/ext.cnf" -extensions ac -outform DER -out AC_Intermedia.cer
emite() { # $1 nombre, $2 sujeto, $3 serie, $4 extensiones
  openssl req -new -newkey rsa:2048 -nodes -keyout "$T/$1.pem" -out "$T/$1.csr" -subj "$2"
  openssl x509 -req -in "$T/$1.csr" -CA AC_Intermedia.cer -CAform DER -CAkey AC_Intermedia.key -days 1460 \
    -set_serial 0x$(serie "$3") -extfile "$T/ext.cnf" -extensions "$4" -outform DER -out "$1.cer"
  llave "$T/$1.pem" "$1.key"
}
emite SAT_Encripcion "/CN=SAT Encripcion de Pruebas/O=Servicio de Administracion Tributaria/C=MX/x500UniqueIdentifier=SAT970701NN3" \
  00001000000000000003 encripcion
emite FIEL_AAA010101AAA "/CN=EMPRESA DE PRUEBAS SA DE CV/O=EMPRESA DE PRUEBAS SA DE CV/C=MX/x500UniqueIdentifier=AAA010101AAA \/ XAXX010101000/serialNumber= \/ XAXX010101HDFXXX01" \
  00001000000000000004 fiel
emite ARA "/CN=ARA de Pruebas/O=Servicio de Administracion Tributaria/C=MX" 00001000000000000005 ara
rm -rf "$T"
