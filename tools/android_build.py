#!/usr/bin/env python3
"""The Android step of the Maven build (generate-sources): unpacks the AARs that
dependency:copy-dependencies left in target/aars onto the class paths, links the app's
resources with Debian's aapt 1 against framework-res.apk, writes R for com.dorrerio and for
each library package, and points Robolectric at the linked resources."""
import glob, io, json, os, re, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.abspath(sys.argv[2])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
libs_dir = os.path.join(target, "aar-libs")


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+)", out))


def unpack(kind, classes_dir, skip=()):
    os.makedirs(classes_dir, exist_ok=True)
    names = []
    for aar in sorted(glob.glob(os.path.join(target, "aars", kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        names.append(name)
        info = os.path.join(libs_dir, name, "info.json")
        if name in skip or os.path.exists(info):
            os.remove(aar)
            continue
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                        jar.extractall(classes_dir, [n for n in jar.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
                elif entry.startswith("res/") and not entry.endswith("/"):
                    z.extract(entry, os.path.join(libs_dir, name))
            manifest = z.read("AndroidManifest.xml").decode()
            rtxt = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
        os.makedirs(os.path.join(libs_dir, name), exist_ok=True)
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        with open(info, "w") as f:
            json.dump({"package": package, "rtxt": rtxt}, f)
        os.remove(aar)
    return names


def rewrite_res(res_dir, attrs):
    """aapt 1 refuses some things in AAR res: rewrite the copy, never the AAR."""
    for folder in glob.glob(os.path.join(res_dir, "*")):
        m = re.search(r"-v(\d+)(-|$)", os.path.basename(folder))
        if m and int(m.group(1)) > 29:
            subprocess.run(["rm", "-rf", folder])
    for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r"<!--.*?-->", "", text, flags=re.S)
        values = os.path.basename(os.path.dirname(path)).startswith("values")
        if values:
            new = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', new)
            new = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', new)
            new = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = re.sub(r"<attr [^>]*name=\"android:[^>]*>", lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), new)
            new = re.sub(r"<attr name=\"android:([A-Za-z0-9_]+)\"\s*/>",
                         lambda m: m.group(0) if m.group(1) in attrs else "", new)
            new = re.sub(r"<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>",
                         lambda m: m.group(0) if m.group(1) in attrs else "", new)
        else:
            new = re.sub(r"\"@id/", "\"@+id/", new)
            new = re.sub(r"\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"",
                         lambda m: m.group(0) if m.group(1) in attrs else "", new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def library_r(symbols, styleables, package, rtxt, out_dir):
    classes = {}
    for line in rtxt.splitlines():
        parts = line.split(" ", 3)
        if len(parts) < 3:
            continue
        kind, rtype, name = parts[0], parts[1], parts[2]
        if kind == "int[]" and name in styleables:
            classes.setdefault(rtype, []).append(f"public static final int[] {name} = {{ {styleables[name]} }};")
        elif kind == "int" and (rtype, name) in symbols:
            classes.setdefault(rtype, []).append(f"public static final int {name} = {symbols[(rtype, name)]};")
    if not classes:
        return
    body = "\n".join(f"public static final class {t} {{\n" + "\n".join(f) + "\n}" for t, f in classes.items())
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write(f"package {package};\npublic final class R {{\n{body}\n}}\n")


def main():
    main_libs = unpack("main", os.path.join(target, "classes"))
    unpack("test", os.path.join(target, "test-classes"), skip=set(main_libs))
    attrs = framework_attrs()
    res_dirs = []
    for name in sorted(os.listdir(libs_dir)):
        res = os.path.join(libs_dir, name, "res")
        if os.path.isdir(res):
            if not os.path.exists(res + ".rewritten"):
                rewrite_res(res, attrs)
                open(res + ".rewritten", "w").close()
            res_dirs.append(res)
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "--custom-package", "com.dorrerio", "-J", gen,
            "--output-text-symbols", target, "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(cmd, check=True)
    symbols, styleables = {}, {}
    for line in open(os.path.join(target, "R.txt")):
        parts = line.rstrip("\n").split(" ", 3)
        if parts[0] == "int":
            symbols[(parts[1], parts[2])] = parts[3]
        else:
            styleables[parts[2]] = parts[3].strip("{} ")
    for name in sorted(os.listdir(libs_dir)):
        info = json.load(open(os.path.join(libs_dir, name, "info.json")))
        if info["package"] != "com.dorrerio":
            library_r(symbols, styleables, info["package"], info["rtxt"], gen)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.join(base, 'src', 'main', 'AndroidManifest.xml')}\n"
                f"android_resource_apk={os.path.join(target, 'resources.ap_')}\n"
                "android_custom_package=com.dorrerio\n")


main()
