#!/usr/bin/env bash
# Generates R.java (app package + every AAR's package) and a resources .ap_ with Debian's aapt.
# Env (set by the pom): FRAMEWORK_RES AAR_DIR OUT_DIR MANIFEST APP_RES
set -euo pipefail
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

res_args=(-S "$APP_RES")
pkgs=()
# Library order matters only for resources defined by more than one library (first -S wins).
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen="$OUT_DIR/generated-sources/aapt"
rm -rf "$gen"; mkdir -p "$gen"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}"
     --extra-packages "$extra"
     -J "$gen" -F "$OUT_DIR/resources.ap_")
echo "${cmd[@]}"
"${cmd[@]}"
