/*
 * Stand-in for the web-services host's naming service (weblogic.jndi), which cannot be had here.
 * Its one name, java:comp/env/jmx/runtime, gives the host's runtime MBean server with the runtime
 * service, the domain's application deployments and the server runtime. What they report is set
 * by the run's system properties: weblogic.stub.version (the server's WeblogicVersion) and
 * weblogic.stub.sourcePath.<application id> (the SourcePath of that deployment). A run selects it
 * with -Djava.naming.factory.initial=weblogic.jndi.WLInitialContextFactory.
 */
package weblogic.jndi;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {
    public static final String RUNTIME_NAME = "java:comp/env/jmx/runtime";

    public interface RuntimeServiceMBean {
        ObjectName getDomainConfiguration();

        ObjectName getServerRuntime();
    }

    public interface DomainMBean {
        ObjectName lookupAppDeployment(String applicationId);
    }

    public interface AppDeploymentMBean {
        String getSourcePath();
    }

    public interface ServerRuntimeMBean {
        String getWeblogicVersion();
    }

    private static MBeanServer s_runtime;

    private static synchronized MBeanServer runtime() throws Exception {
        if (s_runtime == null) {
            MBeanServer server = MBeanServerFactory.newMBeanServer();
            ObjectName domain = new ObjectName("com.bea:Name=domain,Type=Domain");
            ObjectName serverRuntime = new ObjectName("com.bea:Name=server,Type=ServerRuntime");
            server.registerMBean(new StandardMBean(new RuntimeServiceMBean() {
                public ObjectName getDomainConfiguration() {
                    return domain;
                }

                public ObjectName getServerRuntime() {
                    return serverRuntime;
                }
            }, RuntimeServiceMBean.class), new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean"));
            server.registerMBean(new StandardMBean((DomainMBean) applicationId -> deployment(server, applicationId), DomainMBean.class), domain);
            server.registerMBean(new StandardMBean((ServerRuntimeMBean) () -> System.getProperty("weblogic.stub.version"), ServerRuntimeMBean.class),
                serverRuntime);
            s_runtime = server;
        }
        return s_runtime;
    }

    private static ObjectName deployment(MBeanServer server, String applicationId) {
        try {
            ObjectName name = new ObjectName("com.bea", "Name", applicationId);
            // Any application id gets a deployment MBean, so lookupAppDeployment never gives null
            // here, unlike WebLogic, which gives null for an id with no deployment.
            if (!server.isRegistered(name)) {
                server.registerMBean(new StandardMBean((AppDeploymentMBean) () -> System.getProperty("weblogic.stub.sourcePath." + applicationId),
                    AppDeploymentMBean.class), name);
            }
            return name;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        // The environment is ignored and only lookup and close work, whereas WebLogic's context
        // reads the provider URL and credentials from the environment and supports the rest of
        // Context; here any other method throws OperationNotSupportedException.
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) -> {
            if (method.getName().equals("lookup")) {
                if (RUNTIME_NAME.equals(String.valueOf(args[0]))) {
                    return runtime();
                }
                throw new NameNotFoundException(String.valueOf(args[0]));
            }
            if (method.getName().equals("close")) {
                return null;
            }
            throw new OperationNotSupportedException(method.getName());
        });
    }
}
