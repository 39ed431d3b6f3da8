#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (their classes into target/classes, test-only ones into target/test-classes), then
# runs Debian's aapt once over the app's and the AARs' resources to make the R classes and the
# resource package (.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar/res" "$T/generated-sources/r"

res_args=()
packages=com.example.promo
for kind in main test; do
  out=$T/classes; [ "$kind" = test ] && out=$T/test-classes
  for aar in "$T"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/res/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir/x"
      unzip -qo "$aar" -d "$dir/x"
      [ -f "$dir/x/classes.jar" ] && unzip -qo "$dir/x/classes.jar" -d "$out"
      for jar in "$dir"/x/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$out"; done
      if [ -d "$dir/x/res" ]; then
        # forms aapt v1 rejects
        find "$dir/x/res" -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
          -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
          -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
          {} +
        find "$dir/x/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      fi
    fi
    if [ "$kind" = main ] && [ -d "$dir/x/res" ] && [ -n "$(ls -A "$dir/x/res")" ]; then
      res_args+=(-S "$dir/x/res")
      pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/x/AndroidManifest.xml" | head -n 1)
      packages="$packages:$pkg"
    fi
  done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$packages" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalrelio.hairstyles
EOF
