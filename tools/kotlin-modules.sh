#!/usr/bin/env bash
# Copies the META-INF/*.kotlin_module files of the exploded AARs into the merged class folders.
# kotlinc finds top-level functions and properties (file facades such as vico's
# LineCartesianLayerModelKt.lineSeries) only through these files, and two AARs may ship the same
# file name: androidx.core 1.17.0 and vico core 2.3.6 both have META-INF/core_release.kotlin_module.
# Unzipping both into target/classes keeps one, and the other library's top-level functions become
# "Unresolved reference". So: the first AAR (sorted by name) keeps the original file name, a later
# one gets META-INF/<aar>_<name>. The result does not depend on what is already in target/.
#   usage: kotlin-modules.sh TARGET     (main AARs -> TARGET/classes, test-only -> TARGET/test-classes)
set -euo pipefail
TARGET=$1
declare -A taken
for d in $(ls -d "$TARGET"/aar/*/ | sort); do
  name=$(basename "$d")
  if [ -e "$TARGET/aar-files/main/$name.aar" ]; then dest=$TARGET/classes; else dest=$TARGET/test-classes; fi
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] || continue
    for e in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
      out=$e
      [ -n "${taken[$dest/$out]:-}" ] && out=META-INF/${name}_$(basename "$e")
      taken[$dest/$out]=1
      mkdir -p "$dest/META-INF"
      unzip -p "$jar" "$e" > "$dest/$out"
      [ "$out" = "$e" ] || echo "kotlin-modules: $name: $e -> $out"
    done
  done
done
