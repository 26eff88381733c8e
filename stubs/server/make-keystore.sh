#!/usr/bin/env bash
# Makes the stub API server's key (stub-keystore.p12, for apit1.service.example and
# apit2.service.example) and the trust store that tests and runs use (stub-truststore.p12), in the
# folder given (the build's target/), only when they are missing. Nothing here is committed.
set -euo pipefail
out="$1"
pass=stubpass # ApiServer.PASSWORD and pom.xml's surefire argLine
[ -f "$out/stub-keystore.p12" ] && [ -f "$out/stub-truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/stub-keystore.p12" "$out/stub-truststore.p12" "$out/stub.crt"
keytool -genkeypair -keystore "$out/stub-keystore.p12" -storetype PKCS12 -storepass "$pass" -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=apit1.service.example \
  -ext SAN=dns:apit1.service.example,dns:apit2.service.example
keytool -exportcert -keystore "$out/stub-keystore.p12" -storepass "$pass" -alias stub -file "$out/stub.crt"
keytool -importcert -noprompt -keystore "$out/stub-truststore.p12" -storetype PKCS12 -storepass "$pass" \
  -alias stub -file "$out/stub.crt"
