#!/bin/sh
# Local XMPP server for the app's chat: starts Debian's prosody on 127.0.0.1:$XMPP_PORT for
# $XMPP_DOMAIN (defaults localhost, 5222); config, data, certificate and logs stay in this folder.
# The first run makes a self-signed certificate for the domain and certs/truststore.p12 (the
# system CAs plus that certificate), which the JVM trusts through -Djavax.net.ssl.trustStore.
set -e
cd "$(dirname "$0")"
export XMPP_HOME="$(pwd)" XMPP_DOMAIN="${XMPP_DOMAIN:-localhost}" XMPP_PORT="${XMPP_PORT:-5222}"
command -v prosody >/dev/null || {
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody >/dev/null; }
mkdir -p data certs
if [ ! -f certs/server.crt ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$XMPP_DOMAIN" \
    -addext "subjectAltName=DNS:$XMPP_DOMAIN" \
    -keyout certs/server.key -out certs/server.crt 2>/dev/null
  # a store with only this certificate would break every other HTTPS fetch in the same JVM
  rm -f certs/truststore.p12
  keytool -importkeystore -noprompt -srckeystore /etc/ssl/certs/java/cacerts -srcstorepass changeit \
    -destkeystore certs/truststore.p12 -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
  keytool -importcert -noprompt -alias xmpp-test -file certs/server.crt \
    -keystore certs/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
# prosody does not exit when its port is taken (it logs an error and keeps running): check first
if ss -ltn | grep -q "127.0.0.1:$XMPP_PORT "; then echo "port $XMPP_PORT already in use" >&2; exit 1; fi
prosody -F --config "$XMPP_HOME/prosody.cfg.lua" > prosody.out 2>&1 &
echo $! > prosody.pid
i=0; until ss -ltn | grep -q "127.0.0.1:$XMPP_PORT "; do
  i=$((i+1)); [ $i -gt 100 ] && { cat prosody.out; exit 1; }; sleep 0.1
done
