#!/usr/bin/env bash
# Builds the app and starts it as a user would, with Robolectric as the host: the content server stand-in on
# stubs/content-server/content, the app's stored server settings pointed at it, the Application from the
# manifest, then MainActivity, until the start scene shows (src/test/java/com/calreren/app/StartApp.kt).
set -euo pipefail
cd "$(dirname "$0")/.."
bash build-tools/install-build-deps.sh >/dev/null
graphics=()
# Robolectric's native graphics runtime (pinned nativeruntime-dist-compat 1.0.19) has a Linux x86_64 library only
if [ "$(uname -m)" = x86_64 ]; then graphics=(-Drobolectric.graphicsMode=NATIVE); fi
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "${graphics[@]}"
