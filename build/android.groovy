// Build step for the Android parts Maven can't handle by itself: unpacks every AAR of the
// resolved dependency closure, puts its classes.jar on the class paths, runs Debian's aapt
// to make R and the resource apk, and writes Robolectric's test config.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def jarHandler = new DefaultArtifactHandler('aar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'aar'
def resDirs = []
def packages = []
project.artifacts.each { artifact ->
    if (artifact.type != 'aar' || artifact.file == null) return
    def dir = new File(aars, "${artifact.groupId}-${artifact.artifactId}")
    if (!new File(dir, 'classes.jar').exists()) {
        new java.util.zip.ZipFile(artifact.file).withCloseable { zip ->
            zip.entries().each { entry ->
                def out = new File(dir, entry.name)
                if (entry.directory) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(entry) }
            }
        }
    }
    artifact.artifactHandler = jarHandler
    artifact.file = new File(dir, 'classes.jar')
    def res = new File(dir, 'res')
    if (res.isDirectory()) resDirs << res
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) {
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        packages << pkg
    }
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml", '-I', project.properties['framework.res'],
           '-J', gen.path, '-F', "$target/resources.apk", '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').isDirectory()) cmd += ['-A', "$base/src/main/assets"]
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def out = new StringBuffer()
proc.waitForProcessOutput(out, out)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n$out")
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs/ads').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/stations').path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\n" +
        "android_resource_apk=$target/resources.apk\n" +
        "android_custom_package=com.melnotro.worldradio\n"
