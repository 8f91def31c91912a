/*
 * Runs the bar's agents on a real in-process JADE main container and checks their behaviour
 * through what they print and how they answer messages. Before each test, System.out is teed:
 * output still reaches the console and is also captured in a buffer, which the tests search with
 * regular expressions. After each test the container is killed and the console is restored. To
 * talk to an agent, a test starts a Contraparte, which runs tasks handed over through its
 * object-to-agent queue on the agent's own thread while the test thread waits on a future. Waits
 * poll a condition every 200 ms until a deadline.
 */
package actores.behaviours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jade.core.AID;
import jade.core.Agent;
import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.core.behaviours.CyclicBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;
import jade.wrapper.AgentContainer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Los agentes reales en una plataforma JADE dentro de la JVM del test, en 127.0.0.1 y sin MTP.
 */
public class NocheTest {

	/**
	 * Captured once, when the class loads, so each test's tee forwards to the real console and the
	 * teardown restores it rather than a previous tee.
	 */
	private static final PrintStream consola = System.out;

	/**
	 * JUnit 4 builds a fresh instance for each test method, so every test starts with an empty
	 * capture.
	 */
	private final ByteArrayOutputStream salida = new ByteArrayOutputStream();

	/**
	 * Otro puerto que el 1099, para no chocar con una noche arrancada a mano; uno por test, pues
	 * el contenedor parado no siempre lo ha soltado ya.
	 */
	private static int puerto = 1199;

	private AgentContainer contenedor;

	@Before
	public void arrancarPlataforma() {
		// The tee copies each byte to both streams, and autoflush is on, so the buffer is current
		// whenever a waiting condition reads it.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				consola.write(b);
				salida.write(b);
			}
		}, true));
		// Without this, killing the last container would also shut down the JVM that runs the
		// tests.
		Runtime.instance().setCloseVM(false);
		ProfileImpl perfil = new ProfileImpl("127.0.0.1", puerto, null);
		perfil.setParameter(Profile.LOCAL_HOST, "127.0.0.1");
		// Post-increment: the first test uses 1199, the next 1200, and so on.
		perfil.setParameter(Profile.LOCAL_PORT, "" + puerto++);
		perfil.setParameter(Profile.NO_MTP, "true");
		perfil.setParameter("jade_imtp_leap_JICP_JICPServer_acceptlocalhostonly", "true");
		contenedor = Runtime.instance().createMainContainer(perfil);
	}

	@After
	public void pararPlataforma() throws Exception {
		// Stops every agent the test started, including any that are still busy, before the next
		// test creates a new platform.
		contenedor.kill();
		System.setOut(consola);
	}

	@Test
	public void busconaContestaALosLigonesYSeVaCuandoCierraElDj() throws Exception {
		arrancar("Vane", Buscona.class);
		Contraparte galan = contraparte("Galan");
		esperar(() -> salida().contains("Vane ha entrado al bar"), 30);
		assertTrue(galan.enDF("tipo-buscona", "Vane"));

		// The drunkenness level Vane prints decides the expected reply to a CFP: "nada" expects
		// REFUSE and any other level expects PROPOSE.
		Matcher nivel = Pattern.compile("Vane ha entrado al bar, y esta (.*) borracha\\.").matcher(salida());
		assertTrue(nivel.find());
		AID vane = new AID("Vane", AID.ISLOCALNAME);
		assertEquals(nivel.group(1).equals("nada") ? ACLMessage.REFUSE : ACLMessage.PROPOSE,
				galan.conversar(ACLMessage.CFP, vane, null).getPerformative());

		assertEquals(ACLMessage.FAILURE, galan.conversar(ACLMessage.ACCEPT_PROPOSAL, vane, "Gintonic").getPerformative());
		assertEquals(ACLMessage.INFORM, galan.conversar(ACLMessage.ACCEPT_PROPOSAL, vane, "Sex on the beach").getPerformative());
		// The rose request is accepted with either outcome, since the shown assertions do not fix
		// which one Vane picks.
		int rosa = galan.conversar(ACLMessage.ACCEPT_PROPOSAL, vane, "rosa").getPerformative();
		assertTrue(rosa == ACLMessage.INFORM || rosa == ACLMessage.FAILURE);

		Contraparte dj = contraparte("DJ");
		// The DJ only sends a CFP and waits for no reply; this alone must make Vane deregister and
		// print her exit line.
		dj.enAgente(() -> dj.enviar(ACLMessage.CFP, vane, null));
		esperar(() -> !galan.enDF("tipo-buscona", "Vane"), 30);
		assertTrue(salida().contains("Vane sale disparada del local."));
	}

	@Test
	public void chinitaVendeRosasYSeVa() throws Exception {
		arrancar("Mei", Chinita.class);
		Contraparte cliente = contraparte("Cliente");
		esperar(() -> cliente.enDF("tipo-china", "Mei"), 30);

		ACLMessage venta = cliente.conversar(ACLMessage.REQUEST, new AID("Mei", AID.ISLOCALNAME), "rosas");
		assertEquals(ACLMessage.INFORM, venta.getPerformative());
		assertEquals("rosas", venta.getContent());
		String noche = salida();
		// The three indexOf checks pin the order of the sale: first the gesture line, then the
		// sales pitch, then the final deal.
		assertTrue(noche.indexOf("Mei se fija en que le haces gestos") < noche.indexOf("[Mei] Vendo Gafas"));
		assertTrue(noche.indexOf("[Mei] Vendo Gafas") < noche.indexOf("Tras un duro regateo, Mei vende 3 rosas a cambio de 6 euros a Cliente."));
		esperar(() -> !cliente.enDF("tipo-china", "Mei"), 30);
	}

	@Test
	public void unaNocheEnteraEnLaDiscoteca() throws Exception {
		arrancar("DJ", Dj.class);
		arrancar("Paco", Ligon.class);
		for (String chica : new String[] {"Vane", "Jessi", "Yoli"}) {
			arrancar(chica, Buscona.class);
		}
		arrancar("Mei", Chinita.class);
		esperar(() -> salida().contains("FIN EJECUCION"), 300);
		String noche = salida();

		// Each line "[Paco]Name" names a girl Paco approached; the sorted list must equal the
		// three names, so each one appears exactly once.
		List<String> vistas = encontrar("(?m)^\\[Paco\\](\\w+)$", noche);
		assertEquals(Arrays.asList("Jessi", "Vane", "Yoli"), vistas.stream().sorted().toList());
		assertEquals(vistas, encontrar("ligoteo con \\[(\\w+)\\]", noche));
		List<String> exitos = encontrar("Numero de exitos de esta noche\\.\\.\\. (\\d+)", noche);
		// Exactly one success count is printed, and it equals the number of "se lo pasan en
		// grande" lines; for example, two such lines must produce the list ["2"].
		assertEquals(Arrays.asList("" + encontrar("(se lo pasan en grande)", noche).size()), exitos);
		assertTrue(noche.contains("[Agente ligon] Paco abandona la discoteca cansado."));

		assertEquals(Arrays.asList(
				"Avicii ft David Guetta esta pinchando Sunshine vs Florence and the machine - Spectrum",
				"Hardwell esta pinchando Never Say Goodbye",
				"Armin van Buuren feat Jennifer Rene esta pinchando Fine without you",
				"Tom Hangs esta pinchando Dancing in My Head",
				"Avicii esta pinchando Wake me up"), encontrar("(?m)^(.* esta pinchando .*)$", noche));

		int cierre = noche.indexOf("[DJ] La discoteca se cierra por hoy");
		int fin = noche.indexOf("[DJ] abandona la discoteca cansado.\n========== FIN EJECUCION ==========");
		// For each girl, her exit line must come after the closing announcement and before the
		// DJ's final line; her name is the assertion message.
		for (String chica : vistas) {
			int sale = noche.indexOf(chica + " sale disparada del local.");
			assertTrue(chica, cierre >= 0 && cierre < sale && sale < fin);
		}
	}

	@Test
	public void ligonSinChicasSeVaSinExitos() throws Exception {
		arrancar("Paco", Ligon.class);
		esperar(() -> salida().contains("[Agente ligon] Paco abandona la discoteca cansado."), 60);
		assertTrue(salida().contains("Numero de exitos de esta noche... 0"));
	}

	private String salida() {
		return salida.toString();
	}

	private void arrancar(String nombre, Class<? extends Agent> clase) throws Exception {
		// Agents are created by class name with no arguments and are started at once.
		contenedor.createNewAgent(nombre, clase.getName(), null).start();
	}

	private Contraparte contraparte(String nombre) throws Exception {
		Contraparte agente = new Contraparte();
		// acceptNewAgent registers an instance that is already built, so the test keeps a direct
		// reference for calling its methods.
		contenedor.acceptNewAgent(nombre, agente).start();
		return agente;
	}

	/**
	 * Returns group 1 of each match in text order, or an empty list when nothing matches.
	 */
	private static List<String> encontrar(String patron, String texto) {
		List<String> encontrados = new ArrayList<>();
		Matcher m = Pattern.compile(patron).matcher(texto);
		while (m.find()) {
			encontrados.add(m.group(1));
		}
		return encontrados;
	}

	private static void esperar(BooleanSupplier condicion, int segundos) throws InterruptedException {
		long limite = System.currentTimeMillis() + segundos * 1000L;
		// The condition is checked before the deadline, so one that already holds returns without
		// sleeping; past the limit, fail throws an AssertionError.
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > limite) {
				fail("no llego en " + segundos + " s");
			}
			Thread.sleep(200);
		}
	}

	/**
	 * Agente del test que hace de contraparte: ejecuta en su propio hilo lo que el test le pasa.
	 */
	public static class Contraparte extends Agent {

		Contraparte() {
			// Antes de arrancar, para que no se pierda una tarea que llegue antes que setup.
			setEnabledO2ACommunication(true, 0);
		}

		@Override
		protected void setup() {
			addBehaviour(new CyclicBehaviour(this) {
				@Override
				public void action() {
					// Takes one queued task per run; block() parks the behaviour until the agent
					// is woken again.
					Object tarea = getO2AObject();
					if (tarea != null) {
						((Runnable) tarea).run();
					} else {
						block();
					}
				}
			});
		}

		<T> T enAgente(Callable<T> tarea) throws Exception {
			// A FutureTask is a Runnable, which is what the behaviour casts to; get returns the
			// task's result or rethrows its exception wrapped in an ExecutionException.
			FutureTask<T> futura = new FutureTask<>(tarea);
			// Non-blocking hand-over; the wait happens on the future below, which fails with a
			// TimeoutException after 90 s.
			putO2AObject(futura, false);
			return futura.get(90, TimeUnit.SECONDS);
		}

		/**
		 * Returns Void so that it can serve directly as the body of a Callable passed to enAgente.
		 */
		Void enviar(int performativa, AID destino, String contenido) {
			ACLMessage msg = new ACLMessage(performativa);
			msg.addReceiver(destino);
			msg.setContent(contenido);
			send(msg);
			return null;
		}

		ACLMessage conversar(int performativa, AID destino, String contenido) throws Exception {
			ACLMessage respuesta = enAgente(() -> {
				enviar(performativa, destino, contenido);
				// Only messages from destino match, so others stay queued; null after 60 s makes
				// the assertion below fail with the agent's name.
				return blockingReceive(MessageTemplate.MatchSender(destino), 60000);
			});
			assertNotNull("sin respuesta de " + destino.getLocalName(), respuesta);
			return respuesta;
		}

		boolean enDF(String tipo, String nombre) {
			DFAgentDescription plantilla = new DFAgentDescription();
			ServiceDescription sd = new ServiceDescription();
			sd.setType(tipo);
			plantilla.addServices(sd);
			try {
				// True if any DF entry of that service type has the given local name.
				return Arrays.stream(enAgente(() -> DFService.search(this, plantilla)))
						.anyMatch(d -> d.getName().getLocalName().equals(nombre));
			} catch (Exception e) {
				// The checked exception is wrapped so enDF can be used inside the BooleanSupplier
				// lambdas passed to esperar.
				throw new RuntimeException(e);
			}
		}
	}
}
