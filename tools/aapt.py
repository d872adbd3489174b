#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources after the AARs were copied.

- unpacks each AAR's classes (classes.jar, libs/*.jar) into target/classes (target/test-classes for
  test AARs), since Maven puts no AAR on a class path;
- merges the libraries' manifest entries into src/main/AndroidManifest.xml -> target/AndroidManifest.xml;
- compiles src/main/res with the AARs' resources using Debian's aapt against framework-res.apk into
  target/resources.ap_ and the app's R (final ids), and writes each library's R from its R.txt with
  the app's ids;
- tells Robolectric where these are (com/android/tools/test_config.properties).
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
APPLICATION_ID = 'de.obvolor.pass4allapp'
APP_PACKAGE = 'de.obvolor.letmepass'
CHECKED_IN_R = {'androidx.cardview'}
ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
NAME = '{%s}name' % ANDROID
# ids that material 1.4.0 layouts use as @id/x before any @+id/x
MATERIAL_IDS = ['material_clock_period_am_button', 'material_timepicker_ok_button']


def unpack(aar_dir, classes_dir):
    """Unzips every AAR of aar_dir into target/aar/<name>, its jars into classes_dir."""
    libraries = []
    for aar in sorted(os.listdir(aar_dir)):
        dest = os.path.join(TARGET, 'aar', aar[:-len('.aar')])
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist()
                                               if not re.match(r'META-INF/.*\.(SF|RSA|DSA)$', n)])
        libraries.append(dest)
    return libraries


def rewrite_res(library):
    """Copies a library's res with the rewrites aapt v1 needs (syntax only); None without res."""
    res = os.path.join(library, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        return None
    out = os.path.join(TARGET, 'aar-res', os.path.basename(library))
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(res, out)
    for folder in os.listdir(out):
        if not folder.startswith('values'):
            continue
        for name in os.listdir(os.path.join(out, folder)):
            path = os.path.join(out, folder, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?',
                          r'<attr name="\1"', text)
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)
    if os.path.basename(library).startswith('material-'):
        with open(os.path.join(out, 'values', 'aapt_ids.xml'), 'w') as f:
            f.write('<resources>%s</resources>\n'
                    % ''.join('<item type="id" name="%s"/>' % i for i in MATERIAL_IDS))
    return out


def merge_manifests(libraries):
    """The app's manifest with the permissions and application entries of the libraries."""
    ET.register_namespace('android', ANDROID)
    ET.register_namespace('tools', TOOLS)
    app = ET.parse(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
    root = app.getroot()
    application = root.find('application')
    permissions = {e.get(NAME) for e in root.findall('uses-permission')}
    for library in libraries:
        path = os.path.join(library, 'AndroidManifest.xml')
        with open(path, encoding='utf-8') as f:
            lib = ET.fromstring(f.read().replace('${applicationId}', APPLICATION_ID))
        package = lib.get('package')
        for permission in lib.findall('uses-permission'):
            if permission.get(NAME) not in permissions:
                permissions.add(permission.get(NAME))
                root.insert(0, _clean(permission, package))
        lib_application = lib.find('application')
        if lib_application is None:
            continue
        for entry in lib_application:
            entry = _clean(entry, package)
            same = [e for e in application if e.tag == entry.tag and e.get(NAME) == entry.get(NAME)]
            if not same:
                application.append(entry)
            else:
                known = {(c.tag, c.get(NAME)) for c in same[0]}
                same[0].extend(c for c in entry if (c.tag, c.get(NAME)) not in known)
    out = os.path.join(TARGET, 'AndroidManifest.xml')
    app.write(out, encoding='utf-8', xml_declaration=True)
    return out


def _clean(element, package):
    """Drops tools: attributes and makes relative class names absolute."""
    for e in element.iter():
        for key in [k for k in e.attrib if k.startswith('{%s}' % TOOLS)]:
            del e.attrib[key]
        if e.get(NAME, '').startswith('.') and e.tag != 'meta-data':
            e.set(NAME, package + e.get(NAME))
    return element


def read_symbols(path):
    """R.txt lines 'int[] styleable X { ... }' / 'int attr y 0x7f01' -> {(type, name): (java type, value)}"""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.strip().split(' ', 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_library_r(package, library_symbols, app_symbols, gen):
    types = {}
    for (kind, name) in library_symbols:
        if (kind, name) in app_symbols:
            types.setdefault(kind, []).append(name)
    lines = ['package %s;' % package, '', 'public final class R {']
    for kind in sorted(types):
        lines.append('    public static final class %s {' % kind)
        for name in sorted(types[kind]):
            java_type, value = app_symbols[(kind, name)]
            lines.append('        public static final %s %s = %s;' % (java_type, name, value))
        lines.append('    }')
    lines.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('\n'.join(lines) + '\n')


def up_to_date(stamp):
    if not os.path.exists(stamp):
        return False
    newest = max(os.path.getmtime(os.path.join(d, f))
                 for top in ('src/main/res', 'src/main/AndroidManifest.xml', 'pom.xml', 'tools', 'target/aars')
                 for d, _, files in (os.walk(os.path.join(ROOT, top)) if os.path.isdir(os.path.join(ROOT, top))
                                     else [(ROOT, None, [top])])
                 for f in files)
    return os.path.getmtime(stamp) > newest


def main():
    stamp = os.path.join(TARGET, 'aapt.stamp')
    if up_to_date(stamp):
        print('android resources are up to date')
        return
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    libraries = unpack(os.path.join(TARGET, 'aars'), classes)
    unpack(os.path.join(TARGET, 'test-aars'), test_classes)
    manifest = merge_manifests(libraries)

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    symbols_dir = os.path.join(TARGET, 'r-symbols')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(symbols_dir, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--custom-package', APP_PACKAGE,
               '-M', manifest, '-I', FRAMEWORK_RES, '-J', gen, '--output-text-symbols', symbols_dir,
               '-F', os.path.join(TARGET, 'resources.ap_'), '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for library in libraries:
        res = rewrite_res(library)
        if res:
            command += ['-S', res]
    subprocess.run(command, check=True)

    app_symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    by_package = {}
    for library in libraries:
        r_txt = os.path.join(library, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            package = ET.parse(os.path.join(library, 'AndroidManifest.xml')).getroot().get('package')
            by_package.setdefault(package, {}).update(read_symbols(r_txt))
    for package, library_symbols in by_package.items():
        if package not in CHECKED_IN_R and package != APP_PACKAGE:
            write_library_r(package, library_symbols, app_symbols, gen)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (os.path.join(TARGET, 'resources.ap_'), manifest, APP_PACKAGE))
    open(stamp, 'w').close()


if __name__ == '__main__':
    sys.exit(main())
