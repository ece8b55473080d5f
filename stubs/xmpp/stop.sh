#!/bin/sh
# Local XMPP server: stops the prosody that start.sh started (SIGTERM; it exits in under a second).
cd "$(dirname "$0")"
if [ -f prosody.pid ]; then kill "$(cat prosody.pid)" 2>/dev/null || true; rm -f prosody.pid; fi
