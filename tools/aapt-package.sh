#!/bin/sh
# Makes R.java and the resource package with Debian's aapt: the app's resources first, then each
# AAR's own resources, with an R class for the app's R packages and for each AAR's package.
# Usage: aapt-package.sh BUILD_DIR PROJECT_DIR FRAMEWORK_RES_APK
set -e
B="$1"; P="$2"; FW="$3"
res="-S $P/src/main/res"
pkgs="app:app.res:base.kit.app:com.obnovia.lib"
for a in "$B"/aar/*.aar; do
  d="$B/aar-res/$(basename "$a" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$a" AndroidManifest.xml res 2>/dev/null || true)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not know the <id/> element that newer AARs use for id items, nor the framework
    # attributes newer than Debian's framework-res (API 29), such as android:lStar.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' -e '/name="android:lStar"/d' {} +
    res="$res -S $d/res"
  fi
done
mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$pkgs" \
  -J "$B/generated-sources/r" -M "$P/src/main/AndroidManifest.xml" $res \
  -A "$P/src/main/assets" -I "$FW" -F "$B/resources.ap_"
