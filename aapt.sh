#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the androidx AARs into the class
# directories and makes R classes and the compiled resources with Debian's aapt.
set -eu
T=target
unpack() { # $1: folder of .aar files, $2: class directory
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/x/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$OLDPWD/$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j"); done
    rm -rf "$2/META-INF/MANIFEST.MF"
  done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes
res=() pkgs=()
for d in $T/aar/x/*; do
  case $d in *monitor*|*espresso*) continue;; esac
  [ -d "$d/res" ] && { sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' $(find "$d/res" -name '*.xml'); res+=(-S "$d/res"); }
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
