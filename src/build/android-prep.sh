#!/usr/bin/env bash
# Prepares the Android bits of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. expands every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar)
#     into target/aars/<name>/ (classes.jar, libs/, res/, AndroidManifest.xml)
#  2. expands the AARs' classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes),
#     which is how they get onto the compile and test classpaths
#  3. runs Debian's aapt (v1) over src/main/res + every AAR's res/ -> R.java files + target/resources.ap_
# usage: android-prep.sh <basedir> <builddir> <java.home> <framework-res.apk>
set -euo pipefail
basedir=$1; build=$2; javahome=$3; framework=$4
jar="$javahome/bin/jar"
aapt=${AAPT:-aapt}
command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

# AAR res/ is written for aapt2; rewrite the two aapt2-only constructs aapt v1 rejects
fix_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -type f -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
}

expand_aars() {   # $1 = dir with .aar files, $2 = classes output dir
  local src=$1 classes=$2 aar name dir j
  mkdir -p "$classes"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$build/aars/$name
    if [ "$dir/.done" -nt "$aar" ] && [ "$classes/.aars-expanded" -nt "$aar" ]; then continue; fi
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$classes" && "$jar" xf "$j")
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    fix_res "$dir/res"
    touch "$dir/.done"
  done
  touch "$classes/.aars-expanded"
}
expand_aars "$build/aar-files/main" "$build/classes"
expand_aars "$build/aar-files/test" "$build/test-classes"

# aapt: app res first (it wins), every main AAR's res/ as an overlay (--auto-add-overlay)
gen=$build/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res_args=(); pkgs=()
for aar in "$build"/aar-files/main/*.aar; do
  [ -e "$aar" ] || continue
  dir=$build/aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args=(-A "$basedir/src/main/assets")

cmd=("$aapt" package -f --auto-add-overlay --no-crunch \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -S "$basedir/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -m -J "$gen" \
  -F "$build/resources.ap_")
"${cmd[@]}" || { echo "aapt failed: ${cmd[*]}" >&2; exit 1; }
