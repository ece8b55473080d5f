#!/bin/bash
# Starts the app as a phone would, on the Robolectric host: the local XMPP server (stubs/xmpp), the
# stand-in backend (stubs/server, in the host's JVM) and the launcher intent to WelcomeActivity.
# Prints each screen the app reaches with its texts; PNGs go to target/screens/.
cd "$(dirname "$0")/../.."
stubs/xmpp/start.sh || exit 1
trap stubs/xmpp/stop.sh EXIT
mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^\[app\]|^\[ERROR\]'
