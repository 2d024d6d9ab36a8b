#!/usr/bin/env bash
# Unpacks the library aars that Maven copied into target/aar and builds the Android resources
# with Debian's aapt: R classes under target/generated-sources/r and the resource apk
# (resources, manifest and assets) that Robolectric loads.
set -euo pipefail
target=$1
aars=$target/aar
mkdir -p "$aars/jars" "$target/classes" "$target/generated-sources/r" "$target/tmp"

res=(-S src/main/res)
packages=com.lorlezo.registration:com.google.android.material
for aar in "$aars"/*.aar; do
	name=$(basename "$aar" .aar)
	unzip -qo "$aar" classes.jar -d "$aars/$name" 2>/dev/null || true
	case $name in
	monitor|espresso-idling-resource)
		# Robolectric's own androidx.test libraries: test classpath only (surefire).
		cp "$aars/$name/classes.jar" "$aars/jars/$name.jar"
		continue;;
	esac
	[ -f "$aars/$name/classes.jar" ] && unzip -qo "$aars/$name/classes.jar" -d "$target/classes" -x 'META-INF/*'
	if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
		unzip -qo "$aar" 'res/*' -d "$aars/$name"
		res+=(-S "$aars/$name/res")
	fi
	package=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)
	packages=$packages:$package
done

aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$packages" \
	-J "$target/generated-sources/r" -F "$target/wordtris.apk"
