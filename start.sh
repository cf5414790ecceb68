#!/bin/bash
# Starts SlezaMobile in a MicroEmulator window, building the MIDlet jar first if it is missing or
# older than its sources. The stand-in portal server from stubs/ runs beside it on 127.0.0.1:PORT
# (8765, or $PORT) as the emulator's http proxy, and stops when the emulator closes.
set -e
cd "$(dirname "$0")"
PORT="${PORT:-8765}"
EMULATOR="${M2_REPO:-$HOME/.m2/repository}/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
if [ ! -f target/SlezaMobile.jar ] || [ ! -f "$EMULATOR" ] || [ -n "$(find src pom.xml -newer target/SlezaMobile.jar)" ]; then
    mvn -q -B -DskipTests package
fi
java stubs/PortalServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
for i in $(seq 100); do
    (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
    sleep 0.2
done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$EMULATOR:target/SlezaMobile.jar" org.microemu.app.Main SlezaMobile
