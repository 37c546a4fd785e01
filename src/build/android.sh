#!/bin/bash
# Android build step run by Maven (exec-maven-plugin, generate-sources), after
# dependency:copy-dependencies has put the AAR dependencies into target/aar/{main,test}:
#  1. unpacks each AAR's classes.jar into target/classes (test-scope AARs: target/test-classes);
#  2. aapt compiles src/main/res into target/resources.apk and generates com.videocontroller.R;
#  3. generates an R class for every AAR with a non-empty R.txt (unique ids, 0x7eNNNNNN).
set -euo pipefail
T=target GEN=target/generated-sources/r
rm -rf "$GEN" "$T/aar/x"
mkdir -p "$GEN" "$T/classes" "$T/test-classes"
rtxt=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aar/x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  case $aar in */main/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  unzip -qo "$d/classes.jar" -d "$out"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  # the project ships its own androidx.lifecycle.viewmodel.savedstate.R: never generate that one
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.lifecycle.viewmodel.savedstate ]; then
    rtxt+=("pkg=$pkg" "$d/R.txt")
  fi
done
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.apk"
[ ${#rtxt[@]} -eq 0 ] || awk -v gen="$GEN" '
  function flush(  t) {
    if (out == "") return
    printf "package %s;\n\npublic final class R {\n", p > out
    for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t] > out
    print "}" > out; close(out); split("", body)
  }
  FNR == 1 { flush(); p = pkg; dir = gen "/" p; gsub(/\./, "/", dir); system("mkdir -p " dir); out = dir "/R.java" }
  $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); body[$2] = body[$2] "    public static int[] " $3 " = " v ";\n"; next }
  $2 == "styleable" { body[$2] = body[$2] "    public static int " $3 " = " $4 ";\n"; next }
  { k = $2 "/" $3; if (!(k in id)) id[k] = sprintf("0x7e%06x", ++n); body[$2] = body[$2] "    public static int " $3 " = " id[k] ";\n" }
  END { flush() }' "${rtxt[@]}"
