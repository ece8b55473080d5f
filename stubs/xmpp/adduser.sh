#!/bin/sh
# Local XMPP server: adduser.sh USER PASSWORD creates (or resets) USER@$XMPP_DOMAIN;
# works with the server running or stopped.
set -e
cd "$(dirname "$0")"
export XMPP_HOME="$(pwd)" XMPP_DOMAIN="${XMPP_DOMAIN:-localhost}"
prosodyctl --config "$XMPP_HOME/prosody.cfg.lua" register "$1" "$XMPP_DOMAIN" "$2"
