#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that copy-dependencies put in
# target/aars, compiles the resources with aapt (R for the app and every library package), writes
# BuildConfig and the test config that tells Robolectric where the manifest and resources are.
# Arguments: backend API URL, Strava API URL, Strava OAuth base URL.
set -euo pipefail
T="$PWD/target"
GEN="$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$GEN/com/valrivan/app" "$T/test-classes/com/android/tools"

RES_ARGS=() PACKAGES=()
for aar in "$T"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$T/aar/$name"
	[ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
	case "$name" in
		monitor-*|espresso-idling-resource-*) dest="$T/test-aar-classes" ;;
		*) dest="$T/classes" ;;
	esac
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
	done
	# support-compat only lends Parse its classes: its resources would clash with androidx core's.
	[ "$dest" = "$T/classes" ] && [[ "$name" != support-compat-* ]] || continue
	[ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
	PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
	"${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$T/resources.ap_" \
	--extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
# The first commit keeps its own com.valrivan.app.Manifest.
rm -f "$GEN/com/valrivan/app/Manifest.java"

cat > "$GEN/com/valrivan/app/BuildConfig.java" <<JAVA
package com.valrivan.app;

public final class BuildConfig {
	public static final boolean QA_MODE = false;
	public static final boolean LOG_NETWORKING = false;
	public static final String API_URL = "$1";
	public static final String STRAVA_API_URL = "$2";
	public static final String STRAVA_OAUTH_URL = "$3";
}
JAVA

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.valrivan.app
PROPS
