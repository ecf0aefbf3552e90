#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build>/aars, puts their classes into <build>/classes,
# takes pdf.js from the npm registry into the assets, and links all resources with aapt into
# <build>/himenu.ap_ and the R classes into <build>/generated-sources/r.
set -euo pipefail
B=$1
cd "$(dirname "$0")/../.."
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/assets"
res=() packages=()
for aar in "$B"/aars/*.aar; do
	dir="$B/aar/$(basename "$aar" .aar)"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$B/classes" -x 'META-INF/*'
		done
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

# The PDF viewer's scripts (pdfjs-dist 1.10.100) are taken at build time, never committed.
if [ ! -f "$B/npm/package/build/pdf.js" ]; then
	mkdir -p "$B/npm" && (cd "$B/npm" && npm pack -q pdfjs-dist@1.10.100 >/dev/null && tar xzf pdfjs-dist-1.10.100.tgz)
fi
cp -r src/main/assets/. "$B/assets/"
cp "$B/npm/package/build/pdf.js" "$B/npm/package/build/pdf.worker.js" "$B/npm/package/web/compatibility.js" "$B/assets/pdfviewer/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A "$B/assets" -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$extra" -J "$B/generated-sources/r" -F "$B/himenu.ap_"
