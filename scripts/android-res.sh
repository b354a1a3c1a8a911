#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): android-res.sh <basedir> <build dir>
# 1. unpacks every AAR listed in <build dir>/aars.txt (written by dependency:build-classpath),
#    putting each classes.jar (and libs/*.jar) into <build dir>/classes so that kotlinc, javac
#    and surefire see them;
# 2. packages src/main/res + every AAR's res with aapt into <build dir>/app-resources.ap_ and
#    writes R.java for the app and for each AAR whose classes read an R class into
#    <build dir>/generated-sources/aapt;
# 3. writes Robolectric's com/android/tools/test_config.properties into <build dir>/test-classes.
set -euo pipefail
base=$1 out=$2
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "android-res.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/aapt
apk=$out/app-resources.ap_
# up to date: nothing that feeds aapt changed since the last run
if [ -f "$apk" ] && [ -f "$out/test-classes/com/android/tools/test_config.properties" ] && [ -z "$(find "$base/pom.xml" "$0" "$manifest" "$base/src/main/res" \
      "$base/src/main/assets" -newer "$apk" 2>/dev/null | head -n1)" ]; then
  exit 0
fi
rm -rf "$out/aars" "$gen"
mkdir -p "$out/aars" "$gen" "$out/classes" "$out/test-classes/com/android/tools"

res=(-S "$base/src/main/res")   # first -S wins: app, then AARs in classpath order
pkgs=()
IFS=: read -r -a aars < "$out/aars.txt" || true
for aar in "${aars[@]}"; do
  dir=$out/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # what aapt2 accepts and aapt 10 rejects: <id name=".."/>, a format on an android: attr,
    # an @id/x reference before the @+id/x that declares it
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
  fi
  # an R class for each library whose code reads one (pkg/R$... in its constant pools)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$")" != 0 ]; then
    pkgs+=("$pkg")
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay \
  -M "$manifest" -I "$fw" "${res[@]}" "${assets[@]}" \
  -m -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$apk"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_pkg
EOF
