#!/usr/bin/env bash
# Unpacks every SRC/*.aar into DEST/<name>/ (plexus-archiver, used by maven-dependency-plugin's
# unpack goals, has no 'aar' unarchiver). Uses the JDK's jar tool, so nothing extra to install.
set -euo pipefail
src=$1; dest=$2
rm -rf "$dest"; mkdir -p "$dest"
shopt -s nullglob
for aar in "$src"/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$dest/$name"; mkdir -p "$dest/$name"
  (cd "$dest/$name" && jar xf "$aar")
done
