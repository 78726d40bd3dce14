#!/usr/bin/env bash
# Installs the tools the Android build needs beside Maven: Debian's aapt (Android 10's aapt 1), the
# framework-res.apk it links against, and libsodium (lazysodium's native library on the JVM).
# Idempotent; run as root.
set -euo pipefail
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
dpkg -s libsodium23 >/dev/null 2>&1 || need+=(libsodium23)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
aapt v
