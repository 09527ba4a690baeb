/*
 * Loads plugin classes from a list of jar URLs and decides, for each jar, which permissions its
 * classes run with. On construction it reads saved grants from plugins/.policy under the working
 * directory. It then checks each jar's manifest for a requested level and, where a request differs
 * from the saved grant, asks the user once in a single dialog covering all such jars. Answers go
 * into the shared permissions map, and "Allow Permanently" also writes them back to the policy
 * file. findClass defines each plugin class with a ProtectionDomain built from that map, falling
 * back to the sandbox set, and getPermissions answers from the same map.
 */
package com.blogspot.dalralin.efranchise.server;

import com.blogspot.dalralin.efranchise.programUtilities.FranchisePermissions;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.awt.AWTPermission;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A simple class-loader designed to import classes from plugin jar files
 * 
 * 
 */
public class ServerPluginLoader extends URLClassLoader
{

	Logger logger = Logger.getLogger(ServerPluginLoader.class.getName());
	/**
	 * Also holds system classes that findClass returned, not only those defined from jars.
	 */
	HashMap<String, Class<?>> cache; // Hold already loaded classes
	URL[] searchPaths;
	ClassLoader thisClassLoader = null;
	/**
	 * Static, so it is shared by all instances; SecPolicy gives the code source equal to this
	 * field only file-read permission.
	 */
	protected static CodeSource cs;
	/**
	 * Keyed by jar URL; holds the grant in force for each jar, first from the policy file and then
	 * as updated by requestPermissions.
	 */
	HashMap<URL, FP> permissions;

	/**
	 * Pairs a permission level with the concrete permission collection built for one jar location;
	 * an unknown level name makes the constructor throw IllegalArgumentException from the enum
	 * lookup.
	 */
	private class FP
	{
		private FranchisePermissions name;
		private PermissionCollection permissionsAllowed;

		public FP(URL location, String pname)
		{
			FranchisePermissions fp = FranchisePermissions.valueOf(pname);
			if (fp != null)
			{
				setName(fp);
				setPermissionsAllowed(createPermissionCollection(location, name));
			} else
			{
				throw new IllegalArgumentException("Invalid permission requested " + pname);
			}
		}

		public FranchisePermissions getName()
		{
			return name;
		}

		public void setName(FranchisePermissions name)
		{
			this.name = name;
		}

		public PermissionCollection getPermissionsAllowed()
		{
			return permissionsAllowed;
		}

		public void setPermissionsAllowed(PermissionCollection permissionsAllowed)
		{
			this.permissionsAllowed = permissionsAllowed;
		}

	}

	File policyFile;

	/**
	 * Create a class loader where the the urls given will be used to find and
	 * define classes
	 * 
	 * @param urls
	 *            Urls to look in
	 */
	public ServerPluginLoader(URL[] urls)
	{
		super(urls);
		cache = new HashMap<String, Class<?>>();
		this.searchPaths = urls;
		thisClassLoader = this;
		permissions = new HashMap<>();
		// The policy file stores two lines per jar, its URL and then its level name; mkdirs makes
		// sure the plugins folder exists for the later write.
		policyFile = new File(System.getProperty("user.dir") + "/plugins/.policy");
		policyFile.getParentFile().mkdirs();
		if (policyFile.exists())
		{
			try
			{
				Scanner sc = new Scanner(policyFile);
				// Each pass consumes a URL line and a level line; entries read before an error
				// stay in the map.
				while (sc.hasNext())
				{
					URL url = new URL(sc.nextLine());
					FP fp = new FP(url, sc.nextLine());
					permissions.put(url, fp);
				}
				sc.close();
			} catch (FileNotFoundException | MalformedURLException e)
			{
				NotificationBox.showMessage(ServerUI.getCurrentScreen(), "Could not load Permissions for plugins: " + e.getMessage());
				e.printStackTrace();
			} catch (IllegalArgumentException e)
			{
				NotificationBox.showMessage(ServerUI.getCurrentScreen(), "Invalid Policy File. It may have been tampered with");
				e.printStackTrace();
			}

		}
		// Exceptions from the prompt are only printed, so the loader is still built with whatever
		// grants the map already held.
		try
		{
			requestPermissions();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		Server.initLogger(logger);
	}

	/**
	 * Builds one HTML table listing every jar whose requested level is new or differs from its
	 * saved grant, together with the permissions that level expands to, then shows a single
	 * three-choice dialog. Jars with no manifest attribute or an empty one are queued as sandbox;
	 * jars whose request matches the saved grant are left untouched.
	 */
	private void requestPermissions()
	{
		HashMap<URL, FP> fps = new HashMap<URL, FP>();
		boolean mustRequestPermission = false;
		StringBuilder htmlString = new StringBuilder("<html>");
		htmlString.append("<div style='padding:10px'>");
		htmlString.append("<h3 align='center'>The following plugins are requesting permission to perform " + " some actions</h3>");
		htmlString.append("<table width='70%' border='1' cellpadding='1' align='center'");
		htmlString.append("\t\t<tr>");
		htmlString.append("\t\t<th>Name of Plugin</th>");
		htmlString.append("\t\t<th>Permission(s) Requested</th>");
		htmlString.append("\t\t</tr>");
		for (URL url : searchPaths)
		{
			JarFile jf = null;
			try
			{
				File ff = new File(url.toURI());
				jf = new JarFile(ff);
				String pluginName = ff.getName();
				// A jar without a manifest requests nothing
				Object permRequested = jf.getManifest() == null ? null : jf.getManifest().getMainAttributes().get(new Attributes.Name("E-Franchise-Permissions"));
				if (permRequested == null)
				{
					// Sandbox permission always
					fps.put(url, new FP(url, "SANDBOX"));
					continue;
				}
				// Level names are read in any case, as they are compared below
				String level = permRequested.toString().toUpperCase(Locale.ROOT);

				if (level == null || level.isEmpty())
				{
					// Sandbox permission always
					fps.put(url, new FP(url, "SANDBOX"));
					continue;
				} else
				{
					// A request equal to the saved level needs no prompt; for example, a saved
					// OPTIMAL and a manifest value "optimal", uppercased to OPTIMAL, match.
					FP fp = permissions.get(url);
					// Set of Permissions already allowed
					if (fp == null || !fp.getName().name().equalsIgnoreCase(level))
					{
						// New Permission Set
						PermissionCollection pc = createPermissionCollection(url, FranchisePermissions.valueOf(level));
						// One differing jar is enough to show the dialog; the collection built
						// above only feeds the listing.
						mustRequestPermission = true;
						if (FranchisePermissions.valueOf(level) != null)
						{
							htmlString.append("\t<tr>");
							// The link carries the jar URL so the hyperlink listener below can
							// open the jar's folder.
							htmlString.append("\t\t<td><a href=\"" + url + "\">" + pluginName + "</a> </td>");
							String permString = "<ul>";
							for (Permission p : Collections.list(pc.elements()))
							{
								permString += "<li> " + p.toString() + "</li>";
							}
							permString += "</ul>";
							htmlString.append("\t\t<td>" + permString + "</td>");
							htmlString.append("\t</tr>");
							fps.put(url, new FP(url, level));
						}
					}

				}
			} catch (URISyntaxException | IOException | IllegalArgumentException e)
			{
				// An unknown level name is refused for this jar alone
				logger.warning("Could not grant plugin " + url + " the required permissions");
			} finally
			{
				try
				{
					if (jf != null)
					{
						jf.close();
					}
				} catch (IOException e)
				{
					logger.warning("Could not close jar file");
				}
			}
		}
		htmlString.append("</table>");
		htmlString.append("<p style='font-style:italic'>" + " Be careful when allowing permissions. <br>" + "The plugin might be able to"
				+ "perform malicious actions ranging from showing annoying messages<br> through compromising the"
				+ " authenticity of the" + "vote to invading your privacy!!.<br><br>" + "You are advised to only allow a plugin permission"
				+ " if you trust the author.</p>");
		htmlString.append("</div>");
		// With no new or changed requests, no dialog appears and the map stays as loaded.
		if (mustRequestPermission)
		{
			JEditorPane htmlPane = new JEditorPane("text/html", htmlString.toString());
			JPanel content = new JPanel(new BorderLayout());
			htmlPane.setEditable(false);
			htmlPane.setOpaque(false);
			content.add(new JScrollPane(htmlPane));
			htmlPane.addHyperlinkListener(new HyperlinkListener()
			{

				@Override
				public void hyperlinkUpdate(HyperlinkEvent e)
				{
					if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType()))
					{
						try
						{
							URI uri = e.getURL().toURI();
							// Opens the folder that holds the jar, not the jar itself, so the user
							// can look at the plugin's files.
							Desktop.getDesktop().open(new File(uri).getParentFile());
						} catch (URISyntaxException e1)
						{
							e1.printStackTrace();
						} catch (IOException e2)
						{
							e2.printStackTrace();
						}
					}

				}
			});
			String options[] = { "Allow Once", "Allow Permanently", "Don't Allow" };
			// The default button is "Don't Allow"; the returned index matches the options array,
			// and closing the dialog returns CLOSED_OPTION (-1), which the last branch handles.
			int op = JOptionPane.showOptionDialog(ServerUI.getCurrentScreen(), content, "Permission Request", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			// Refusing still records every queued jar as SANDBOX, so later lookups find an
			// explicit grant; nothing is written to the file.
			if (op == 2)
			{
				// Not ALLOW => SANDBOX
				for (URL url : fps.keySet())
				{
					fps.put(url, new FP(url, "SANDBOX"));
				}
				permissions.putAll(fps);
			} else if (op == 1)
			{
				// Permanent grants merge into the map first; then the whole map, including grants
				// loaded earlier and sandbox entries, is rewritten to the policy file.
				permissions.putAll(fps);
				PrintWriter pw;
				try
				{
					pw = new PrintWriter(policyFile);
					// getName prints the enum constant's name, the same form that FP reads back
					// through valueOf.
					for (URL url : permissions.keySet())
					{
						pw.println(url);
						pw.println(permissions.get(url).getName());
					}
					pw.close();
				} catch (FileNotFoundException e)
				{
					logger.warning("Error occured while writing policy file: " + e.getMessage());
				}

			} else if (op == 0)
			{
				// Allow Once changes only the in-memory map, so the same request appears again on
				// the next run.
				permissions.putAll(fps);

			} else
			{
				// Closing the dialog discards the queued grants, so each jar keeps the grant it
				// already had, or the sandbox fallback if it had none.
				fps.clear();
			}

		}
	}
	/**
	 * Maps a level to permissions. FULL grants everything. MINIMAL gives read, write and delete on
	 * the jar's own path. OPTIMAL gives those actions on all files plus preferences, clipboard and
	 * event-queue access. Any other level, SANDBOX included, gives only read on the jar's path.
	 */
	private PermissionCollection createPermissionCollection(URL url, FranchisePermissions permissions)
	{
		PermissionCollection pc = new PermissionCollection()
		{

			private static final long serialVersionUID = -5498112589375557136L;
			Permissions perms = new Permissions();

			@Override
			public boolean implies(Permission perm)
			{
				return perms.implies(perm);
			}

			@Override
			public Enumeration<Permission> elements()
			{
				return perms.elements();
			}

			@Override
			public void add(Permission perm)
			{
				perms.add(perm);
			}
		};
		switch (permissions)
		{
		case FULL:
			pc.add(new AllPermission());
			break;
		case MINIMAL:
			// url.getPath() is the jar file's path, so these actions cover the jar file alone.
			pc.add(new FilePermission(url.getPath(), "read"));
			pc.add(new FilePermission(url.getPath(), "write"));
			pc.add(new FilePermission(url.getPath(), "delete"));
			break;
		case OPTIMAL:
			pc.add(new FilePermission("<<ALL FILES>>", "read"));
			pc.add(new FilePermission("<<ALL FILES>>", "write"));
			pc.add(new FilePermission("<<ALL FILES>>", "delete"));
			pc.add(new RuntimePermission("preferences", null));
			pc.add(new AWTPermission("accessClipboard", null));
			pc.add(new AWTPermission("accessEventQueue", null));
			break;
		default:
			pc.add(new FilePermission(url.getPath(), "read"));
			break;
		}
		return pc;

	}
	/**
	 * Lookup order is classes this loader already defined, then the name cache, then the system
	 * loader, then each jar in searchPaths in order; the first jar holding the class defines it. A
	 * class found anywhere is cached, and when none is found ClassNotFoundException is thrown.
	 */
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		logger.info("Loading class: " + name);
		Class<?> c = super.findLoadedClass(name);
		if (c == null)
		{
			c = cache.get(name);
		} else
		{
			logger.info("Found in already loaded classes");

		}
		if (c == null)
		{
			try
			{
				// The failure is swallowed so that a missing system class falls through to the jar
				// search.
				c = super.findSystemClass(name);
			} catch (Exception e)
			{

			}

		} else
		{
			logger.info("Found in cache");
		}
		if (c == null)
		{
			// Don't load system Classes
			if (name.startsWith("java") || name.startsWith("sun"))
			{
				// Refused before any jar is read; the prefix test also matches names such as
				// javax.swing.X or sunshine.Foo.
				throw new ClassNotFoundException("Not allowed to create classes in java packages");
			}
			if(name.contains("/"))
			{
				// Binary names use dots, and a slash-separated name could never match, because
				// loadFromJar turns entry slashes into dots before comparing.
				throw new ClassNotFoundException("Binary name format not allowed: /");
			}
			// Load from jars
			JarFile jf = null;

			for (URL path : searchPaths)
			{
				JarEntry je = null;
				try
				{
					jf = null;
					// loadFromJar scans the jar once to find the entry; the jar is then opened
					// again as a JarFile to read its bytes.
					je = loadFromJar(name, path);
					File f = new File(path.toURI());
					jf = new JarFile(f);
					if (je != null)
					{
						InputStream is = jf.getInputStream(je);
						ByteArrayOutputStream data = new ByteArrayOutputStream();
						// Reads one byte at a time until read returns -1 at the end of the entry.
						int abyte = is.read();
						while (abyte != -1)
						{
							data.write(abyte);
							abyte = is.read();
						}
						byte b[] = data.toByteArray();
						CodeSource source = new CodeSource(path, (Certificate[]) null);
						// Permissions come from the user's grant for this jar URL, or the sandbox
						// set when none is recorded.
						FP fp = permissions.get(path);
						PermissionCollection pc = null;
						if (fp != null)
						{
							pc = fp.getPermissionsAllowed();
						}
						if (pc == null)
						{

							pc = createPermissionCollection(path, FranchisePermissions.SANDBOX);
						}
						ProtectionDomain pd = new ProtectionDomain(source, pc);

						// Defining the class with this ProtectionDomain ties it to its jar's
						// permissions for later security checks.
						c = defineClass(name, b, 0, b.length, pd);

						logger.info("Found in plugin");
						jf.close();
						break;

					}

				} catch (IOException | URISyntaxException | NoClassDefFoundError e)
				{

					// An unreadable jar is logged, and the search moves on to the next URL.
					logger.warning("Error: " + e.getMessage());

					e.printStackTrace();
				}

			}

		} else
		{
			logger.info("Found in system class");
		}
		if (c != null)
		{
			cache.put(name, c);
		} else
		{
			throw new ClassNotFoundException(name);
		}
		return c;
	}

	/**
	 * Walks entries in stream order, turning paths such as com/x/A.class into com.x.A, and returns
	 * the first match, or null when none matches.
	 */
	private JarEntry loadFromJar(String name, URL url) throws URISyntaxException, IOException
	{
		JarEntry je = null;
		JarInputStream jis = new JarInputStream(new FileInputStream(new File(url.toURI())));
		JarEntry ent = jis.getNextJarEntry();
		while (ent != null)
		{
			if (!ent.isDirectory() && ent.getName().endsWith(".class"))
			{
				if (ent.getName().replace("/", ".").replace(".class", "").equals(name))
				{
					je = ent;
					jis.close();
					return je;

				}
			}
			ent = jis.getNextJarEntry();
		}
		jis.close();
		return null;
	}

	/**
	 * Answers from the same map as findClass, keyed by the code source's URL, with the sandbox set
	 * as the fallback.
	 */
	@Override
	protected PermissionCollection getPermissions(CodeSource codesource)
	{
		logger.info("Getting permissions from plugin loader");
		FP fp = permissions.get(codesource.getLocation());
		PermissionCollection pc = null;
		if (fp != null)
		{
			pc = fp.getPermissionsAllowed();
		}
		if (pc == null)
		{
			pc = createPermissionCollection(codesource.getLocation(), FranchisePermissions.SANDBOX);
		}
		return pc;
	}

	
}
