#!/bin/bash
# Starts SlezaMobile in a MicroEmulator window, building the MIDlet jar first if it is missing or
# older than its sources.
set -e
cd "$(dirname "$0")"
EMULATOR="${M2_REPO:-$HOME/.m2/repository}/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
if [ ! -f target/SlezaMobile.jar ] || [ ! -f "$EMULATOR" ] || [ -n "$(find src pom.xml -newer target/SlezaMobile.jar)" ]; then
    mvn -q -B -DskipTests package
fi
java -cp "$EMULATOR:target/SlezaMobile.jar" org.microemu.app.Main SlezaMobile
