#!/usr/bin/env bash
# Unpacks every *.aar in $1 and extracts its classes.jar and libs/*.jar into the classes directory $2.
set -euo pipefail; aars=$1 classes=$2; stamp=$aars/.unpacked
if [ -f "$stamp" ] && [ -z "$(find "$aars" -maxdepth 1 -name '*.aar' -newer "$stamp" -print -quit)" ]; then exit 0; fi
mkdir -p "$classes"
for aar in "$aars"/*.aar; do [ -e "$aar" ] || continue; dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" || [ $? -eq 1 ]; }   # 1 = warning (empty jar)
  done; done
rm -f "$classes/META-INF/MANIFEST.MF"; touch "$stamp"
