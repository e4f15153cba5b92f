#!/usr/bin/env bash
# Starts the content server stand-in and launches MainTabActivity under Robolectric (the app's
# host here), printing the texts on its screen and writing target/launcher.png.
set -euo pipefail
cd "$(dirname "$0")"
source stubs/server.sh
start_server
trap stop_server EXIT
mvn -B -q test -Dtest=LaunchApp -DlaunchApp=true
