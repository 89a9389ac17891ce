#!/usr/bin/env bash
# Android build glue for Maven (called from maven-antrun-plugin in generate-sources).
# Project additions: the app's R loses its `drawable` class (src/main/java/.../R$drawable.java stands
# for it), and the app's own modules (appupdate, tonic, debug.library) get an R of the app's own symbols.
#  1. unpack every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. put AAR classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test)
#  3. aapt (aapt1, Debian) compiles app + AAR resources against the API 29 framework-res.apk:
#     R.java for the app package and every AAR package -> target/generated-sources/r
#     binary resource APK (+ src/main/assets and AAR assets) -> target/resources.ap_
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
# usage: android-prep.sh <project.basedir> <project.build.directory> <app package>
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do command -v $tool >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # $1 = main|test, $2 = classes dir
  mkdir -p "$T/aar/$1" "$2" "$T/aar-files/$1"
  # drop AARs unpacked by an earlier build that are no longer dependencies (version change without mvn clean)
  for d in "$T/aar/$1"/*/; do [ -d "$d" ] && [ ! -e "$T/aar-files/$1/$(basename "$d").aar" ] && rm -rf "$d"; done
  for f in "$T/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aar/$1/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; unzip -qo "$f" -d "$d"
      # aapt1 compatibility patches for aapt2-era AAR resources:
      #  <id name="x"/> -> <item type="id" name="x"/>;  <attr format=".." name="android:x"/> -> <attr name="android:x"/>
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name=#<item type="id" name=#g' \
          -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
          -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' {} +
        # aapt1 needs ids declared before use: forward "@id/x" references -> "@+id/x"
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
  rm -rf "$T/aar-files/$1"   # copy-dependencies re-creates it each build, so stale AARs cannot linger
}
unpack main "$T/classes"
unpack test "$T/test-classes"

RES=(-S "$BASE/src/main/res")
ASSETS=()
if [ -d "$BASE/src/main/assets" ]; then ASSETS+=(-A "$BASE/src/main/assets"); fi
declare -A LIB_RTXT=()   # AAR package -> its R.txt files
for d in "$T"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSETS+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && LIB_RTXT[$pkg]="${LIB_RTXT[$pkg]:-} $d/R.txt"
  fi
done
R="$T/generated-sources/r"
rm -rf "$R" "$T/r-txt"; mkdir -p "$R" "$T/r-txt"
# App R.java (all symbols, final ids) + R.txt + binary resource APK. App res first = highest priority.
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" ${ASSETS[@]+"${ASSETS[@]}"} -I "$FW" \
  -J "$R" --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"
# One small R.java per AAR package, holding only the symbols in that AAR's R.txt, with the app's ids
# (what AGP does; aapt's --extra-packages would emit the full table per package: ~2 MB source each).
for pkg in "${!LIB_RTXT[@]}"; do
  out="$R/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  sort -u ${LIB_RTXT[$pkg]} | awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; if ($1=="int[]") { v=$0; sub(/^[^{]*\{/,"",v); sub(/\}.*$/,"",v); arr[k]=v } else val[k]=$4; next }
    { k=$2" "$3; t=$2; if (!(t in seen)) { seen[t]=1; types[++nt]=t }
      # symbols the app table lacks (R.txt entries of older dependency versions) get 0 / {} like a missing resource
      if ($1=="int[]") { if (!(k in arr)) miss++; body[t]=body[t] "    public static final int[] " $3 " = {" ((k in arr) ? arr[k] : "") "};\n" }
      else { if (!(k in val)) miss++; body[t]=body[t] "    public static final int " $3 " = " ((k in val) ? val[k] : "0") ";\n" } }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i=1;i<=nt;i++) { print "  public static final class " types[i] " {"; printf "%s", body[types[i]]; print "  }" }
          print "}"; if (miss) print "// " miss " R.txt symbols are not in the app resource table (set to 0)" }
  ' "$T/r-txt/R.txt" - > "$out"
done
# The first commit's R$drawable.java is the app R's drawable class: drop the generated one.
APP_R="$R/${APP_PKG//.//}/R.java"
awk '/public static final class drawable \{/{skip=1} !skip{print} skip&&/^    \}/{skip=0}' "$APP_R" > "$APP_R.tmp" && mv "$APP_R.tmp" "$APP_R"
# The app's own resource modules: an R per package with the symbols no AAR declares.
# shellcheck disable=SC2086
cat ${LIB_RTXT[@]} /dev/null | awk '{print $2" "$3}' | sort -u > "$T/r-txt/aar-keys.txt"
for pkg in com.dratavia.appupdate com.dratavia.tonic com.dratavia.debug.library; do
  out="$R/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR==NR { lib[$0]=1; next }
    { k=$2" "$3; if ((k in lib) && $2 != "id") next; t=$2; if (!(t in seen)) { seen[t]=1; types[++nt]=t }
      v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v)
      body[t]=body[t] "    public static final " $1 " " $3 " = " v ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i=1;i<=nt;i++) { print "  public static final class " types[i] " {"; printf "%s", body[types[i]]; print "  }" }
          print "}" }
  ' "$T/r-txt/aar-keys.txt" "$T/r-txt/R.txt" > "$out"
done
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(( ${#RES[@]} / 2 )) res dirs; R for $APP_PKG + ${!LIB_RTXT[*]}"
