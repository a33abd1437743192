#!/usr/bin/env bash
# usage: aapt-res.sh <basedir> <builddir> <framework-res.apk> <compile-aars a:b:..> <test-aars a:b:..>
# - compile-scope AARs: classes.jar -> target/classes, res/ -> aapt (-S, --extra-packages)
# - test-only AARs (androidx.test:monitor ... from robolectric): classes.jar -> target/test-classes
# - R is made for the manifest's package, for app.wallet.sdk (the payment module) and for each AAR
set -euo pipefail
base=$1; build=$2; fw=$3; aars=$4; testaars=${5:-}
out=$build/aapt; gen=$build/generated-sources/r
rm -rf "$out" "$gen"; mkdir -p "$out/aars" "$out/assets" "$gen" "$build/classes" "$build/test-classes"
resargs=(-S "$base/src/main/res")
pkgs=(app.wallet.sdk)
IFS=: read -ra list <<< "$aars"
for aar in "${list[@]}"; do
  [ -n "$aar" ] || continue
  d=$out/aars/$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$build/classes" -x 'META-INF/*'
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only shorthand <id name="x"/> -> aapt1 form <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    resargs+=(-S "$d/res")
  fi
done
IFS=: read -ra tlist <<< "$testaars"
for aar in "${tlist[@]}"; do
  [ -n "$aar" ] || continue
  case ":$aars:" in *":$aar:"*) continue;; esac
  d=$out/test-aars/$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$build/test-classes" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${pkgs[*]}")
cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$out/AndroidManifest.xml" -I "$fw" \
  "${resargs[@]}" \
  --extra-packages "$extra" \
  -J "$gen" -F "$out/resources.ap_"
