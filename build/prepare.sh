#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin:copy-dependencies has copied every AAR (transitive,
# all scopes) into target/aars/.
#   1. unpacks each AAR into target/aar/<groupId.artifactId-version>/ and all
#      classes.jar (+ libs/*.jar) into target/classes, which is on javac's,
#      kotlinc's and surefire's class path (Maven itself never puts an AAR on a
#      class path). kotlinc writes to target/kotlin-classes instead (see pom):
#      Kotlin 1.9 (K1) cannot resolve nested binary classes that sit in its own
#      output directory.
#   2. runs Debian's aapt (v1) on src/main/res (+ the AARs' res/ when
#      AAR_RES=true) -> target/generated-sources/r/**/R.java and
#      target/resources.ap_ (the resource apk Robolectric reads);
#   3. builds the staging source tree target/stage/src from STAGE ("list": the
#      files named in build/stage/*.txt; a comma list of paths; "all" or "none").
# usage: prepare.sh BASEDIR BUILDDIR STAGE AAR_RES [R_PACKAGES [STAGE_EXTRA]]
#   R_PACKAGES: colon list of further packages that get a copy of R (aapt --extra-packages),
#   e.g. com.velnemex.sdk:com.obletix.mobile.ui for code that imports those R classes
set -euo pipefail
B=$1; T=$2; STAGE=${3:-list}; AAR_RES=${4:-false}; R_PACKAGES=${5:-}; STAGE_EXTRA=${6:-}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "prepare.sh: needs Debian packages aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
shopt -s nullglob

# 1. AARs -> target/aar/<name>/ ; their classes -> target/classes
rm -rf "$T/classes" "$T/kotlin-classes" "$T/aar"   # no stale classes from another stage
mkdir -p "$T/classes" "$T/aar"
res_args=(); pkgs=(); support=(); others=()
# old support library first, so AndroidX wins where both hold the same class
for f in "$T"/aars/com.android.support.*.aar "$T"/aars/android.arch.*.aar; do support+=("$f"); done
for f in "$T"/aars/*.aar; do case "$(basename "$f")" in com.android.support.*|android.arch.*) ;; *) others+=("$f");; esac; done
for f in ${support[@]+"${support[@]}"} ${others[@]+"${others[@]}"}; do
  name=$(basename "$f" .aar); d="$T/aar/$name/"
  unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  for j in "$d"classes.jar "$d"libs/*.jar; do unzip -qo "$j" -d "$T/classes"; done
  # AAR res for aapt v1: skip the old support library (its attrs clash with AndroidX's)
  # and rewrite three aapt2-only constructs that aapt v1 rejects
  case "$name" in com.android.support.*|android.arch.*) continue;; esac
  if [ "$AAR_RES" = true ] && [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    find "$d"res -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)">([^<]*)</id>#<item type="id" name="\1">\2</item>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    find "$d"res -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "${d}res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/classes/META-INF/versions" "$T/classes/module-info.class" "$T"/classes/META-INF/*.{SF,RSA,DSA}

# 2. aapt v1: R.java for the app package (+ one copy per AAR package) and the resource apk
if [ -n "$R_PACKAGES" ]; then IFS=: read -ra more <<< "$R_PACKAGES"; pkgs+=("${more[@]}"); fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" ${res_args[@]+"${res_args[@]}"} \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  ${extra[@]+"${extra[@]}"}

# 3. staging tree: symlinks keep package paths, so javac's -sourcepath and
#    kotlinc's Java lookup only ever see the staged files. STAGE "list" takes the
#    entries of build/stage/*.txt (directories or files under src/main/java, one a
#    line; "!path" leaves a file or directory out; # comments), plus STAGE_EXTRA
#    (comma list) for a part being brought in.
rm -rf "$T/stage"; mkdir -p "$T/stage/src"
J="$B/src/main/java"
if [ "$STAGE" = all ]; then
  rmdir "$T/stage/src"; ln -s "$J" "$T/stage/src"
elif [ "$STAGE" != none ]; then
  if [ "$STAGE" = list ]; then entries=$(cat "$B"/build/stage/*.txt | sed 's/#.*//'); else entries=$(tr , '\n' <<< "$STAGE"); fi
  case "$STAGE_EXTRA" in @*) entries+=$'\n'$(cat "${STAGE_EXTRA#@}");; *) entries+=$'\n'$(tr , '\n' <<< "$STAGE_EXTRA");; esac
  inc=(); exc=()
  for e in $entries; do
    case "$e" in '!'*) exc+=("${e#!}");; *) inc+=("$e");; esac
  done
  for p in ${inc[@]+"${inc[@]}"}; do
    p=${p%/}; [ -e "$J/$p" ] || { echo "prepare.sh: no such source path: $p" >&2; exit 1; }
    (cd "$J" && find "$p" -type f \( -name '*.kt' -o -name '*.java' \))
  done | sort -u | while read -r f; do
    for x in ${exc[@]+"${exc[@]}"}; do x=${x%/}; case "$f" in "$x"|"$x"/*) continue 2;; esac; done
    mkdir -p "$T/stage/src/$(dirname "$f")"; ln -sf "$J/$f" "$T/stage/src/$f"
  done
fi
echo "prepare.sh: stage=$STAGE files=$(find "$T/stage/src/" -name "*.kt" -o -name "*.java" | wc -l) aar_res=$AAR_RES r_packages=${R_PACKAGES:-none} aars=$(ls "$T"/aars/*.aar | wc -l) aar_res_dirs=$((${#res_args[@]}/2)) extra_packages=${#pkgs[@]}"
