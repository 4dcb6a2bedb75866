/*
 * Serves one client connection accepted from a server socket, reading a stream of one-byte
 * opcodes, each followed by fixed binary fields, and turning them into inbound and outbound HTTP
 * operations for DaemonGlobal.HANDLER. Definition messages map client-chosen ids to names or host
 * and port in static LRU caches that every receiver shares, and later start, end and rename
 * messages look those ids up. Start messages push an InvocationInfo on a per-connection stack and
 * end messages pop the top one, so ends must arrive in reverse order of starts. initialize must
 * run first, because it builds the shared handshake reply and the caches. The session ends on a
 * bad handshake, an unknown id, a failed read or any exception, and the socket is always closed in
 * the finally block.
 */
package oracle.apmaas.agent.probe.daemon.system;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Properties;

import oracle.apmaas.agent.instrumentation.GlobalDefinitions;
import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.apmaas.agent.instrumentation.handlers.InvocationInfo;
import oracle.apmaas.agent.instrumentation.handlers.PropagationInfo;
import oracle.apmaas.agent.probe.shared.action.SharedProcessing;
import oracle.apmaas.agent.runtime.handler.PropagationContextProcessor;
import oracle.apmaas.common.agentToEngine.base.ObjectId;
import oracle.apmaas.common.utility.StringUtil;
import oracle.apmaas.common.utility.cache.LruCache;
import oracle.apmaas.common.utility.security.CryptoProvider;

/**
 * The WireReceiver processes operations received from the php agent and operates
 * the HTTP instrumentation. 
 */
public class WireReceiver implements Runnable {
  /**
   * Compared with the long sent in an Init message; any other value ends the session before a
   * reply is written.
   */
  private static final long INIT_MAGICNUMBER = Long.decode("0x59E3908FF42A2517");

  /**
   * Both streams wrap the accepted socket, are created in openCommunication and are set back to
   * null in closeCommunication.
   */
  private DataInputStream m_serverInputStream = null;
  private DataOutputStream m_serverOutputStream = null;

  private Socket m_socket;
  
  /**
   * Capacities are kept as strings because they serve as Properties defaults and are parsed in
   * initializeCache.
   */
  private static final String DEFAULT_INURL_CAP = "500";
  /**
   * Maps an inbound operation id to its name, filled by InUrlDefinition and SetTxName and read by
   * InUrlStart and InUrlEnd; static, so all connections share it.
   */
  private static LruCache<Object, String> s_inUrlMap = null;
  private static final String DEFAULT_OUTDEPLOYMENT_CAP = "50";
  /**
   * Maps a deployment id to a two-element array of host and port strings.
   */
  private static LruCache<Object, Object[]> s_outDeploymentMap = null;
  private static final String DEFAULT_OUTURL_CAP = "100";
  /**
   * Maps an outbound operation id to a two-element array of deployment id and operation name.
   */
  private static LruCache<Object, Object[]> s_outUrlMap = null;
  
  /**
   * Init reply bytes, built once by initializeResponse and written unchanged to every client.
   */
  private static byte[] s_response = null;
  /**
   * Open operations of this connection only; InUrlStart and OutUrlStart push, the matching end
   * messages pop the top, and SetTxName and RecordError act on the top.
   */
  private ArrayDeque<InvocationInfo> m_flowContext = new ArrayDeque<>();
  /**
   * When set, handler calls are skipped, but the stack and caches are still updated.
   */
  private static boolean isTest = false;
  
  /**
   * Initialize communication with the client via the server socket.
   * 
   * @param serverSocket the incoming socket for the client connection.
   */
  public WireReceiver(ServerSocket serverSocket) throws IOException {
    // accept blocks, so constructing a receiver waits until a client connects.
    openCommunication(serverSocket);
  }

  /**
   * The client reads data from the socket and process communication to instrument the HTTP 
   * operations. 
   */
  @Override
  public void run() {
    Thread thread = Thread.currentThread();
    long tid = thread.getId();
    // The thread id in the name tells apart the log lines of concurrent receivers.
    thread.setName("Oracle APMaaS Wire Receiver-"+tid);
    DaemonGlobal.verbose("== Started "+thread.getName());

    DataInputStream dIn = m_serverInputStream;
    DataOutputStream dOut = m_serverOutputStream;
    DaemonAgentInstance agentInstance = DaemonAgentInstance.s_agentInstance;
    // Stays true for every early return, where the server side chose to end the session; only the
    // catch clears it.
    boolean serverClose = true;
    
    String host = "unknownHost";
    String port = "-1";
    // These buffers are allocated once per connection and refilled in place by each message that
    // reads seeds or an instance id, so objects given these arrays share them with later messages.
    byte[] globalInstanceSeed = new byte[ObjectId.LENGTH];
    byte[] localInstanceSeed = new byte[ObjectId.LENGTH];
    byte[] calledInstanceId = new byte[ObjectId.LENGTH];
    InvocationInfo info = null;
    
    // Bound to this thread for the whole session and removed in the finally block.
    GlobalDefinitions.setSimulatorJVMContext(agentInstance);
    try {
      while (true) {
        byte opCode = m_serverInputStream.readByte();
        DaemonGlobal.verbose("Read OpCode = "+opCode);
        // The byte is taken as an enum ordinal, so 2 selects InUrlStart; a byte outside 0..9
        // throws, and the catch ends the session.
        switch (OPCODES.get(opCode)) {
        case Init:
          // Init layout: an 8-byte magic number, then a 4-byte client version that is only logged.
          long magicNumber = dIn.readLong();
          int clientVersion = dIn.readInt();
          DaemonGlobal.verbose("Received Init magicNumber = "+String.format("0x%X", magicNumber)+" ; clientVersion = "+clientVersion);
          if (magicNumber != INIT_MAGICNUMBER) {
            DaemonGlobal.println("Unrecognized client communication. Received Magic number="+String.format("0x%X", magicNumber));
            return;
          }
          // The handshake reply is the byte array built once by initializeResponse; initialize must
          // have run before any client sends Init.
          dOut.write(s_response);
          break;
        case InUrlDefinition:
          // Layout: key, unsigned 16-bit length (0 to 65535), then that many UTF-8 bytes. The
          // bytes are read even when the id is cached, keeping the stream aligned on the next
          // opcode.
          Object operationId = PropagationContextProcessor.readKey(dIn);
          int len = dIn.readUnsignedShort();
          byte[] byteArray = new byte[len];
          dIn.readFully(byteArray);
          String operationName = s_inUrlMap.get(operationId);
          boolean isNew = false;
          // A cached name wins, so a repeated definition with other text is ignored until the LRU
          // cache evicts the entry.
          if (operationName == null) {
            operationName = StringUtil.createUTF8String(byteArray);
            s_inUrlMap.put(operationId, operationName);
            isNew = true;
          }
          DaemonGlobal.verbose("Received InUrlDefinition: operationId = " + operationId + "; length=" + len + " ; operationName = "
              + operationName + " ; isNew = " + isNew);
          break;
        case InUrlStart:
          // The name is looked up before the timestamp is read; an unknown or evicted id returns
          // and closes the session.
          operationId = PropagationContextProcessor.readKey(dIn);
          operationName = s_inUrlMap.get(operationId);
          if (operationName == null) {
            DaemonGlobal.verbose("InUrlStart: Unrecognized operationId = " + operationId);
            return;
          }

          long timestamp = dIn.readLong();
          PropagationInfo propInfo;
          // A zero length means the client sends two ObjectId.LENGTH seeds and this daemon starts
          // a new propagation; otherwise the length counts UTF-8 bytes of a serialized context
          // from an upstream caller.
          len = dIn.readUnsignedShort();
          if (len == 0) {
            // Create original InBound propagation context since len is 0
            dIn.readFully(globalInstanceSeed, 0, ObjectId.LENGTH);
            dIn.readFully(localInstanceSeed, 0, ObjectId.LENGTH);
            propInfo = new PropagationInfo();
            propInfo.globalStartId = operationId; // use the operationId to uniquely identify the original InBound propagation
            propInfo.callerId = ObjectId.UNKNOWN_OPERATION_ID;
            propInfo.isV1Compatible = false;
            propInfo.requestTypeId = operationId;
            propInfo.serverId = agentInstance._agentId;
            propInfo.tenantId = agentInstance._tenantId;
            propInfo.instanceLocalSeedValue = localInstanceSeed;
            propInfo.instanceGlobalSeedValue = globalInstanceSeed;
            DaemonGlobal.verbose("Received InUrlStart: operationId = " + operationId + " ; operationName=" + operationName + " ; timestamp="
                + timestamp + " ; propInfo = " + propInfo);
          } else {
            byteArray = new byte[len];
            dIn.readFully(byteArray);
            String ctxString = StringUtil.createUTF8String(byteArray);
            propInfo = PropagationContextProcessor.deserializePropagationContext(ctxString);
            // A context taken from the client is marked asynchronous, unlike one created here.
            propInfo.isAsynchronous = true;
            DaemonGlobal.verbose("Received InUrlStart: operationId = " + operationId + " ; operationName=" + operationName + " ; timestamp="
                + timestamp + " ; propCtx = " + ctxString);
          }
          // The propagation context is installed on the handler before the inbound invocation is
          // built and started.
          DaemonGlobal.HANDLER.setPropagationContext(propInfo);
          info = getInUrlInvocationInfo(agentInstance);
          info.operationName = operationName;
          // Client timestamps override the start time, so the client clock determines timing.
          info.startTimeOverride = timestamp;
          info.clientGeneratedOperationId = operationId;
          if (!isTest) { // don't want to trigger it for test case
            DaemonGlobal.HANDLER.handleInboundStart(info);
          }
          m_flowContext.push(info);
          break;
        case InUrlEnd:
          // Layout: key, 8-byte end timestamp, one success byte, then a 4-byte compilation time;
          // all are read before the id is checked.
          operationId = PropagationContextProcessor.readKey(dIn);
          timestamp = dIn.readLong();
          byte isSuccess = dIn.readByte();
          int compTime = dIn.readInt();
          operationName = s_inUrlMap.get(operationId);
          if (operationName == null) {
            DaemonGlobal.verbose("InUrlEnd: Unrecognized operationId = " + operationId);
            return;
          }
          DaemonGlobal.verbose("Received InUrlEnd: operationId = " + operationId + " ; operationName = " + operationName + "; timestamp="
              + timestamp + " ; isSuccess = " + isSuccess + " ; compTime = " + compTime);
          if (m_flowContext.peek() != null) {
            // the compile time has to be handled here, since the inbound context has to be available
            if (compTime > 0) {
              // Compilation time is recorded as a separate child operation, started and ended at
              // once while the inbound operation is still on the stack. Example: a stacked start
              // time of 1000 and a compTime of 25 give a span from 1000 to 1025.
              InvocationInfo compTimeInfo = getNewInvocationInfo("PHP", agentInstance);
              compTimeInfo.operationName = "Compilation Time";
              compTimeInfo.startTimeOverride = m_flowContext.peek().startTime;
              compTimeInfo.endTimeOverride = compTimeInfo.startTimeOverride + compTime;
              compTimeInfo.isSynchronousCall = true;
              if (!isTest) { // don't want to trigger it for test case
                SharedProcessing.handleOutboundInboundEnd(DaemonGlobal.HANDLER,
                    SharedProcessing.handleOutboundInboundStart(DaemonGlobal.HANDLER, compTimeInfo), null);
              }
            }
            info = m_flowContext.pop();
            info.endTimeOverride = timestamp;
            // Only 0 marks a fault; any other byte counts as success.
            if (isSuccess == 0) { // fault exists
              info.addFaultContext(true);
            }
            if (!isTest) { // don't want to trigger it for test case
              DaemonGlobal.HANDLER.handleInboundEnd(info);
            }
          } else {
            // Unlike OutUrlEnd, an InUrlEnd with an empty stack ends the session.
            DaemonGlobal.verbose("Daemon InUrlEnd action invocation does not have an inbound context to pop.");
            return;
          }
          break;
        case OutDeploymentDefinition:
          // Layout: key, unsigned 16-bit length, then the UTF-8 deployment text.
          Object deploymentId = PropagationContextProcessor.readKey(dIn);
          len = dIn.readUnsignedShort();
          byteArray = new byte[len];
          dIn.readFully(byteArray);
          Object[] hostPort = s_outDeploymentMap.get(deploymentId);
          isNew = false;
          if (hostPort == null) {
            String deploymentName = StringUtil.createUTF8String(byteArray);
            // The split is at the first colon and only when it is past index 0. Example: "db:5432"
            // gives host "db" and port "5432"; "db" gives port "80"; ":8080" has its colon at 0,
            // so host is ":8080" and port "80".
            int sep = deploymentName.indexOf(":");
            if (sep > 0) {
              host = deploymentName.substring(0, sep);
              port = deploymentName.substring(sep + 1);
            } else {
              host = deploymentName;
              port = "80";
            }
            s_outDeploymentMap.put(deploymentId, new Object[] { host, port });
            isNew = true;
          } else if (DaemonGlobal.isVerbose()) {
            host = (String) hostPort[0];
            port = (String) hostPort[1];
          }
          DaemonGlobal.verbose("Received OutDeploymentDefinition: deploymentId = " + deploymentId + " ; host=" + host + " ; port = " + port
              + " ; isNew = " + isNew);
          break;
        case OutUrlDefinition:
          // Layout: deployment key, operation key, unsigned 16-bit length, then the UTF-8
          // operation name.
          deploymentId = PropagationContextProcessor.readKey(dIn);
          operationId = PropagationContextProcessor.readKey(dIn);
          len = dIn.readUnsignedShort();
          byteArray = new byte[len];
          dIn.readFully(byteArray);
          hostPort = s_outDeploymentMap.get(deploymentId);
          // The deployment must already be cached; otherwise the session ends.
          if (hostPort == null) {
            DaemonGlobal.verbose("Received OutUrlDefinition, but do not recognize the deploymentId " + deploymentId);
            return;
          }
          Object[] deploymentAndOperation = s_outUrlMap.get(operationId);
          // A cached entry keeps its first deployment id and name even if this message names
          // others.
          if (deploymentAndOperation == null) {
            operationName = StringUtil.createUTF8String(byteArray);
            deploymentAndOperation = new Object[] { deploymentId, operationName };
            s_outUrlMap.put(operationId, deploymentAndOperation);
          }
          DaemonGlobal.verbose("Received OutUrlDefinition: operationId = " + operationId + "; length=" + len + " ; operationName = "
              + deploymentAndOperation[1] + " ; deploymentId=" + deploymentId);
          break;
        case OutUrlStart:
          // Layout: key, 8-byte start timestamp, then ObjectId.LENGTH bytes of the called instance
          // id.
          operationId = PropagationContextProcessor.readKey(dIn);
          timestamp = dIn.readLong();
          dIn.readFully(calledInstanceId, 0, ObjectId.LENGTH);
          deploymentAndOperation = s_outUrlMap.get(operationId);
          if (deploymentAndOperation == null) {
            DaemonGlobal.verbose("OutUrlStart: Unrecognized operationId = " + operationId);
            return;
          }
          deploymentId = deploymentAndOperation[0];
          // Two lookups are needed, operation to deployment and deployment to host and port;
          // either can miss after LRU eviction, and a miss ends the session.
          hostPort = s_outDeploymentMap.get(deploymentId);
          if (hostPort == null) {
            DaemonGlobal.verbose("OutUrlStart: Unrecognized deploymentId = " + deploymentId);
            return;
          }
          operationName = (String) deploymentAndOperation[1];
          info = getOutUrlInvocationInfo(agentInstance);
          info.operationName = operationName;
          info.startTimeOverride = timestamp;
          info.clientGeneratedOperationId = operationId;
          info.instanceLocalSeedValueOverride = calledInstanceId;
          info.targetHost = host = (String) hostPort[0];
          info.targetPort = port = (String) hostPort[1];
          if (!isTest) { // don't want to trigger it for test case
            DaemonGlobal.HANDLER.handleOutboundStart(info);
          }

          DaemonGlobal.verbose("Received OutUrlStart: operationId = " + operationId + " ; deploymentId = " + deploymentId + "; timestamp="
              + timestamp + " ; calledInstanceId = " + StringUtil.toHexString(calledInstanceId) + " ; operationName=" + operationName + " ; host ="
              + host + " ; port=" + port + " ; propInfoRef = " + info.propagationInfoRef);
          DaemonGlobal.HANDLER.getPropagationContext();
          // Pushed after the handler start so the matching OutUrlEnd pops this info.
          m_flowContext.push(info);
          break;
        case OutUrlEnd:
          // Layout: key, 8-byte end timestamp, one success byte.
          operationId = PropagationContextProcessor.readKey(dIn);
          timestamp = dIn.readLong();
          isSuccess = dIn.readByte();
          deploymentAndOperation = s_outUrlMap.get(operationId);
          if (deploymentAndOperation == null) {
            DaemonGlobal.verbose("OutUrlEnd: Unrecognized operationId = " + operationId);
            return;
          }
          DaemonGlobal.verbose("Received OutUrlEnd: operationId = " + operationId + "; timestamp=" + timestamp + " ; isSuccess = " + isSuccess);
          if (m_flowContext.peek() != null) {
            // The top of the stack is popped without checking that it carries this operationId.
            info = m_flowContext.pop();
            if (isSuccess == 0) { // fault exists
              info.addFaultContext(true);
            }
            info.endTimeOverride = timestamp;
            if (!isTest) { // don't want to trigger it for test case
              DaemonGlobal.HANDLER.handleOutboundEnd(info);
            }
          } else {
            // An empty stack is only logged here, and the loop keeps reading.
            DaemonGlobal.verbose("OutUrlEnd response action invocation does not have an outbound context to pop.");
          }
          break;
        case SetTxName:
          // Layout: key, unsigned 16-bit length, then the UTF-8 new name; the name is cached even
          // when the rename below is skipped.
          Object newOperationId = PropagationContextProcessor.readKey(dIn);
          len = dIn.readUnsignedShort();
          byteArray = new byte[len];
          dIn.readFully(byteArray);
          String newOperationName = s_inUrlMap.get(newOperationId);
          isNew = newOperationName == null;
          if (isNew) {
            newOperationName = StringUtil.createUTF8String(byteArray);
            s_inUrlMap.put(newOperationId, newOperationName);
          }
          info = m_flowContext.peek();
          // A rename is refused once the top operation has made outbound calls.
          if (info == null || info.madeOutboundCalls) {
            DaemonGlobal.verbose("SetTxName action invocation does not have a context or has made an outbound call.");
            // simply ignore error and proceed
            break;
          }
          Object oldOperationId = info.operationId;
          String oldOperationName = info.operationName;
          info.operationId = newOperationId;
          info.operationName = newOperationName;
          // Called after the info fields are updated, with both ids so the handler can move the
          // operation.
          DaemonGlobal.HANDLER.resetOperationId(info, oldOperationId, newOperationId);
          operationName = s_inUrlMap.get(newOperationId);
          if (operationName == null) {
            isNew = true;
          }
          DaemonGlobal.verbose("Received SetTxName: oldOperationId = " + oldOperationId + "; oldOperationName = " + oldOperationName
              + "; newOperationId = " + newOperationId + "; length=" + len + " ; newOperationName = " + operationName + " ; isNew = " + isNew);
          break;
        case RecordError:
          // Layout: two strings, message then exception text, each with an unsigned 16-bit length
          // before it.
          int msgLen = dIn.readUnsignedShort();
          byteArray = new byte[msgLen];
          dIn.readFully(byteArray);
          String msg = StringUtil.createUTF8String(byteArray);
          len = dIn.readUnsignedShort();
          byteArray = new byte[len];
          dIn.readFully(byteArray);
          String exception = StringUtil.createUTF8String(byteArray);
          info = m_flowContext.peek();
          // The error is attached to the innermost open operation; with none it is only logged.
          if (info != null) {
            info.addPhpFaultContext(msg, exception);
            DaemonGlobal.verbose("Received RecordError: operationId = " + info.operationId + "; operationName = " + info.operationName
                + "; msgLen = " + msgLen + "; msg = " + msg + "; " + "; exceptionLen = " + len + "; exception = " + exception);
          } else {
            DaemonGlobal.verbose("RecordError action invocation does not have a context for msg: " + msg + "; exception = " + exception);
          }
        default:
        }
      }
    } catch (Exception e) {
      // A client disconnect shows up here as a failed read such as EOFException, which is why this
      // path counts as a client close.
      serverClose = false; // assume client closed it so that there is no stack dump.
      if (DaemonGlobal.isVerbose()) {
        e.printStackTrace();
      }
    } finally {
      // Runs on every exit, including the returns inside the loop.
      GlobalDefinitions.removeSimulatorJVMContext();
      closeCommunication(serverClose);
    }
  }

  /**
   * Initialize client socket communication.
   * 
   * @param serverSocket the server socket input for the client connection.
   */
  private void openCommunication(ServerSocket serverSocket) throws IOException {
    m_socket = serverSocket.accept();
    m_serverInputStream = new DataInputStream(m_socket.getInputStream());
    m_serverOutputStream = new DataOutputStream(m_socket.getOutputStream());
  }

  /**
   * Close the socket communication for the client.
   * 
   * @param serverClose true indicates that the close is found by the server. False indicates
   * that the close was initated by the client.
   */
  private void closeCommunication(boolean serverClose) {
    // The socket is closed first, then each stream; the fields are cleared so a repeated call does
    // nothing to the closed objects.
    try {
      if (m_socket != null) {
        m_socket.close();
      }
      if (m_serverInputStream != null) {
        m_serverInputStream.close();
      }
      if (m_serverOutputStream != null) {
        m_serverOutputStream.close();
      }
      m_socket = null;
      m_serverInputStream = null;
      m_serverOutputStream = null;
      if (serverClose) {
        DaemonGlobal.println("Server closed socket communication on thread "+ Thread.currentThread().getName());
      } else {
        DaemonGlobal.println("Client likely closed socket communicaiton on thread "+Thread.currentThread().getName());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Operational codes for the communication with the PHP Agent.
   */
  private enum OPCODES {
    /**
     * Declaration order is the wire protocol: Init is 0 and RecordError is 9, so reordering or
     * inserting constants changes every opcode.
     */
    Init, InUrlDefinition, InUrlStart, InUrlEnd, OutDeploymentDefinition, OutUrlDefinition, OutUrlStart, OutUrlEnd, SetTxName, RecordError;
    
    /**
     * Bytes above 127 are negative in Java and, like values past 9, make the array access throw.
     */
    public static OPCODES get(byte value) {
      return values()[value];
    }
    
    /**
     * Inverse of get(byte): the ordinal narrowed to a byte.
     */
    public static byte get(OPCODES value) {
      return (byte)value.ordinal();
    }
  };


  /**
   * Static initializer. Some compiler needed to do setup prior to defining the instance.
   * @param agentInstance Server Agent instance data.
   * @param props Know configuration properties.
   */
  public static void initialize(DaemonAgentInstance agentInstance, Properties props) {
    initializeResponse(agentInstance);
    initializeCache(props);
  }


  /**
   * @param genre The operation type genre id.
   * @return InvocationInfo Dummy Daemon operation with all the defaulted daemon properties set.
   */
  private InvocationInfo getNewInvocationInfo(String genre, DaemonAgentInstance agentInstance) {
    // Every invocation takes its deployment fields from the agent instance; deploymentId is set
    // from _deploymentVersionKey.
    InvocationInfo baseInfo = new InvocationInfo(genre);

    baseInfo.deploymentName = agentInstance._deploymentName;
    baseInfo.deploymentFileName = agentInstance._deploymentFileName;
    baseInfo.additionalDeploymentInfo = agentInstance._additionalDeploymentInfo;
    baseInfo.deploymentType = agentInstance._deploymentTypeString;

    baseInfo.deploymentIdKey = agentInstance._deploymentIdKey;
    baseInfo.deploymentId = agentInstance._deploymentVersionKey;

    return baseInfo;
  }


  /**
   * @return Inbound Http operation with all the defaulted daemon properties set.
   */
  private InvocationInfo getInUrlInvocationInfo(DaemonAgentInstance agentInstance) {
    return getNewInvocationInfo(OperationGenre.HTTP, agentInstance);
  }


  /**
   * @return Outbound Http operation with all the defaulted daemon properties set.
   */
  private InvocationInfo getOutUrlInvocationInfo(DaemonAgentInstance agentInstance) {
    return getNewInvocationInfo(OperationGenre.HTTP_CLIENT, agentInstance);
  }


  /**
   * Initialize the response to the client.
   */
  public static void initializeResponse(DaemonAgentInstance agentInstance) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dOut = new DataOutputStream(baos);
      dOut.writeByte(0);
      PropagationContextProcessor.writeKey(dOut, agentInstance._deploymentIdKey);
      PropagationContextProcessor.writeKey(dOut, agentInstance._deploymentVersionKey);
      PropagationContextProcessor.writeKey(dOut, agentInstance._asIdKey);
      PropagationContextProcessor.writeKey(dOut, agentInstance._asVersionKey);
      PropagationContextProcessor.writeKey(dOut, agentInstance._agentId);
      byte[] tenantIdSha1 = CryptoProvider.digestWithSHA1(agentInstance._tenantId);
      if (agentInstance._tenantId.length < 20) {
        dOut.write(tenantIdSha1);
      } else {
        dOut.write(agentInstance._tenantId);
      }
      DaemonGlobal.verbose("Init response: deployId=" + agentInstance._deploymentIdKey + " ; deploymentVerKey=" + agentInstance._deploymentVersionKey
          + " ; asIdKey=" + agentInstance._asIdKey + " ; _asVersionKey=" + agentInstance._asVersionKey + " ; tenantIdSha1="
          + StringUtil.toHexString(tenantIdSha1));
      s_response = baos.toByteArray();
    } catch (IOException e) {
      DaemonGlobal.println("Failed to form init response byte array");
    }
  }

  /**
   * Initialize the instrumentation for the cache.
   * @param props Known configuration properties.
   */
  public static void initializeCache(Properties props) {
    int inUrlCapacity = Integer.valueOf(props.getProperty("oracle.apmaas.agent.daemon.inUrlCap", DEFAULT_INURL_CAP));
    int outDeploymentCapacity = Integer.valueOf(props.getProperty("oracle.apmaas.agent.daemon.outDeploymentCap", DEFAULT_OUTDEPLOYMENT_CAP));
    int outUrlCapacity = Integer.valueOf(props.getProperty("oracle.apmaas.agent.daemon.outUrlCap", DEFAULT_OUTURL_CAP));
    s_inUrlMap = new LruCache("inUrl", inUrlCapacity);
    s_outDeploymentMap = new LruCache("outDeployment", outDeploymentCapacity);
    s_outUrlMap = new LruCache("outUrl", outUrlCapacity);
  }

  /**
   * 
   * Convenience method to set the test condition for testing
   *
   */
  public static void setIsTest() {
    isTest = true;
  }
}
