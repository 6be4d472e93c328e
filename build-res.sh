#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR (transitively) into target/aar (compile+runtime) and target/aar-test (test).
# - unpacks each AAR and extracts its classes.jar (and libs/*.jar) into target/classes or
#   target/test-classes, where javac and surefire find them;
# - compiles src/main/res together with every AAR's res/ with Debian's aapt: R.java for the app
#   and for each library package (same ids) and the resources APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
# start afresh (javac recompiles everything anyway, as R.java is new): no classes of an AAR
# version used before stay behind
rm -rf $T/classes $T/test-classes $T/aapt $T/generated-sources/aapt
mkdir -p $T/classes $T/test-classes $T/aapt $T/generated-sources/aapt

unpack() { # $1 = AAR file, $2 = classes dir; unpacks the AAR beside it, prints that dir
  local d=${1%.aar}
  rm -rf "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  echo "$d"
}

res=() pkgs=()
[ -d src/main/res ] && res+=(-S src/main/res)
for f in $T/aar/*.aar; do
  d=$(unpack "$f" $T/classes)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -m1 -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
for f in $T/aar-test/*.aar; do
  [ -f "$f" ] && unpack "$f" $T/test-classes >/dev/null
done

# the app's res/ first: it wins over the libraries' (overlays); --no-version-vectors keeps
# vector drawables unversioned, as AppCompat's app:srcCompat wants below minSdk 21;
# src/main/assets goes into the APK too (the app reads data.json through getAssets())
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FW "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
